package es.valvavex.mylistacloud.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.utils.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Define la estructura base de los Fragment que utiliza la APP.
 * Implementamos un evento que el 'EventBus' para refrescar el contenido de los 'Fragment's.
 *
 */
public abstract class MLCFragment extends Fragment {

    // Tipos de fragment's
    public static final int TIPO_ARTICULO = 0;
    /**
     * Values passed as tipo to OnSelected.onItemSelected so the host can tell which fragment sent
     * the event.
     */
    public static final int TIPO_SHARED = 1;
    public static final int TIPO_EDIT_ARTICULO = 2;
    public static final int TIPO_EDIT_ESTABLECIMIENTO = 3;
    public static final int TIPO_SHARED2 = 4;

    /**
     * Interfaz que define la callback que tienen que implementar las Activity que utilicen Fragments.
     *
     * id = codigo del item seleccionado.
     * tipo = tipo de Fragment.
     */
    public interface OnSelected {
        void onItemSelected(int tipo, String id);
    }

    // Fragment callback por defecto que usa una interfaz que no actua de callback y se asocia con el fragment.
    private OnSelected sDummyCallback = new OnSelected() {
        @Override
        public void onItemSelected(int tipo, String id) {}
    };

    // Interfaz de Callback para notificar eventos de la IU. Se conecta con la Activity que hospeda a cada Fragment.
    protected OnSelected mCallback = sDummyCallback;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an MLCActivity, or these casts throw. Profile and session are written
        // back to the activity from the activity itself.
        setProfile(((MLCActivity)getActivity()).getProfile());
        setDaoSession(((MLCActivity)getActivity()).getDaoSession());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause. The fragment is only subscribed
        // while resumed, and never registered twice.
        EventBus.getDefault().register(this);

        // Ocultamos teclado en movimientos entre fragmentos
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    @Override
    public void onPause() {
        // Unregistering happens before super.onPause, so no event reaches a paused fragment.
        EventBus.getDefault().unregister(this);

        // Ocultamos teclado en movimientos entre fragmentos
        if (KeyboardUtils.isKeyboardShowed(getActivity().getCurrentFocus())) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        }

        super.onPause();
    }


    /**
     * Define en evento de refresco, gestionado por el EventBus de cada fragment. Por defecto al inicializarse el fragment.
     * @param event     Evento de refresco en el EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rePaint(MiListaEvent event) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activar la interfaz de Callback
        try {
            // Every host activity must implement OnSelected. Otherwise attaching fails with a
            // message naming the activity.
            mCallback = (OnSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " tiene que implementar OnSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Volvemos a la callback por defecto al desasociarse de la Activity.
        mCallback = sDummyCallback;
    }

    /**
     * Selección de un item del menú. Por defecto no hace nada.
     *
     * @param position  Posición del item seleccionado
     */
    public void onMenuItemSelected(int position) {
    }

    public DaoSession getDaoSession() {
        // These accessors delegate to the host and require the fragment to be attached, since
        // getActivity is null otherwise.
        return ((BaseMLCActivity)getActivity()).getDaoSession();
    }

    public void setDaoSession(DaoSession mDaoSession) {
        ((BaseMLCActivity) getActivity()).setDaoSession(mDaoSession);
    }

    public profile getProfile() {
        return ((BaseMLCActivity)getActivity()).getProfile();
    }
    public void setProfile(profile mProfile) {
        ((BaseMLCActivity) getActivity()).setProfile(mProfile);
    }

    public void refresh() {
        ((BaseMLCActivity)getActivity()).refresh();
    }


    /**
     * Limpia la caché de la sesión de datos.
     */
    public void updateToServer() {
        // Only the session cache is cleared here. Entities loaded afterwards are read again rather
        // than taken from the cache.
        getDaoSession().clear();
    }

    public void insertAndRefresh(Object entity) {
        ((BaseMLCActivity)getActivity()).insertAndRefresh(entity);
    }
}
