/*
 * Edit form for a list's title and establishment. It fills its fields from the database, its
 * arguments or saved state, and grabarDatos writes the list, a new establishment when needed, and
 * this user's shared row. inicializa runs on every resume and on rePaint, and it reloads
 * establishment names through cargarDatos before filling the autocomplete. The hosting activity
 * calls grabarDatos and then reads sIdentificador. mValues_name and mValues_id are parallel lists:
 * one index gives the name and id of one establishment, and lookups in both directions rely on
 * this.
 */
package es.valvavex.mylistacloud.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.establecimiento;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.dao.listaDao;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.dao.sharedDao;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.KeyboardUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditListaFragment extends MLCFragment {
    public static final String TAG  = "EditListaFragment";

    /**
     * Rebuilt by cargarDatos on each inicializa, with one entry per distinct establishment name.
     */
    private ArrayList<String> mValues_name = new ArrayList<>();
    private ArrayList<String> mValues_id = new ArrayList<>();

    private EditText mTituloEditText;
    private AutoCompleteTextView mEstablecimiento;
    private Button mButton;
    private Handler handler = new Handler();
    /**
     * Id of the list being edited; null or empty means a new list. grabarDatos assigns a fresh id,
     * which the activity reads after saving.
     */
    protected String sIdentificador;
    /**
     * Id of the establishment picked in the picker, from the id2 argument; empty means nothing was
     * picked.
     */
    protected String sEstablecimiento;
    /**
     * Title typed before going to the picker, or restored from saved state.
     */
    protected String sNombreIdentificador;
    protected String sNombreEstablecimiento;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read the arguments and, if the fragment is recreated, the saved temporary names
        if (getArguments() != null) {
            if (getArguments().containsKey(getString(R.string.id))) {
                sIdentificador = getArguments().getString(getString(R.string.id));
            }
            if (getArguments().containsKey(getString(R.string.id2))) {
                sEstablecimiento = getArguments().getString(getString(R.string.id2));
            }
            // Read on every (re)open, so a reused form drops a title waiting from an earlier trip.
            sNombreIdentificador = getArguments().getString("NOMBRETEMPORAL_LISTA");
        }
        // Saved state overrides the argument title and also restores the establishment text typed
        // before recreation.
        if (savedInstanceState != null) {
            sNombreIdentificador = savedInstanceState.getString("NOMBRETEMPORAL_LISTA");
            sNombreEstablecimiento = savedInstanceState.getString("NOMBRETEMPORAL_ESTABLECIMIENTO");
        }
        if (container == null) {
            // We currently have no view to return; we'll return when we have data
            return null;
        }

        return inflater.inflate(R.layout.fragment_editlista, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // The views exist only after inicializa has run, so the texts are saved only then.
        if (mTituloEditText != null && mEstablecimiento != null) {
            savedInstanceState.putString("NOMBRETEMPORAL_LISTA",
                    mTituloEditText.getText().toString());
            savedInstanceState.putString("NOMBRETEMPORAL_ESTABLECIMIENTO",
                    mEstablecimiento.getText().toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        inicializa();
    }

    @Override
    public void rePaint(MiListaEvent event) {
        inicializa();
    }

    public void inicializa () {
        // Requires that onCreateView returned a view; the views are looked up again on every call.
        mTituloEditText = (EditText) getView().findViewById(R.id.newlistas_nombre);
        mEstablecimiento = (AutoCompleteTextView) getView().findViewById(R.id.newlistas_establecimiento);
        TextView mTextNombre = (TextView) getView().findViewById(R.id.newlistas_text_nombrelista);
        TextView mTextEstablecimiento = (TextView) getView().findViewById(R.id.newlistas_text_establecimiento);
        mButton = (Button) getView().findViewById(R.id.articulosedit_button);

        mTituloEditText.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(0));
        mEstablecimiento.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(0));
        mTextNombre.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(0));
        mTextEstablecimiento.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(0));

        // Must run before the adapter is built and before the id lookup below, since both read the
        // refreshed parallel lists.
        cargarDatos();

        String[] mValues = new String[mValues_name.size()];
        String[] mValues1 = mValues_name.toArray(mValues);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mValues1);
        mEstablecimiento.setAdapter(adapter);

        // Order of precedence: an existing list's stored title and establishment, then a waiting
        // title with the saved establishment text, then a default title of the new-list string
        // plus the date. A waiting title, handed back from the picker, also wins over an existing
        // list's stored title. A picked establishment id then overrides the establishment text in
        // every case.
        if (!StringUtils.isEmpty(sIdentificador)) {
            mTituloEditText.setText(StringUtils.isEmpty(sNombreIdentificador)
                    ? getDaoSession().getListaDao().load(sIdentificador).getDnombre() : sNombreIdentificador);
            mEstablecimiento.setText(getDaoSession().getListaDao().load(sIdentificador).getEstablecimiento().getDnombre());
        } else if (!StringUtils.isEmpty(sNombreIdentificador)) {
            mTituloEditText.setText(sNombreIdentificador);
            mEstablecimiento.setText(sNombreEstablecimiento);
        } else {
            mTituloEditText.setText(getString(R.string.new_lista).concat(" ").concat(StringUtils.getDatePhone()));
            mEstablecimiento.setText(R.string.new_establecimiento);
        }
        if (!StringUtils.isEmpty(sEstablecimiento)) {
            // Finds the name at the id's position in mValues_id, so the id must be one that
            // cargarDatos kept.
            mEstablecimiento.setText(mValues_name.get(mValues_id.indexOf(sEstablecimiento)));
        }

        // Sends the current title with code 1 to whichever known activity hosts the form. The
        // title thus survives the trip to the picker and comes back as NOMBRETEMPORAL_LISTA.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof ArticulosEditActivity) {
                    ((ArticulosEditActivity) getActivity()).addEstablecimiento(
                            1,
                            mTituloEditText.getText().toString());
                } else if (getActivity() instanceof EditListaActivity) {
                    ((EditListaActivity) getActivity()).addEstablecimiento(
                            1,
                            mTituloEditText.getText().toString());
                } else if (getActivity() instanceof ListasBuyActivity) {
                    ((ListasBuyActivity) getActivity()).addEstablecimiento(
                            1,
                            mTituloEditText.getText().toString());
                }
            }
        });

        // Raises the keyboard on the title 150 ms after setup; failures are ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyboardUtils.showKeyboard(mTituloEditText);
                } catch (Exception e) {

                }
            }
        }, 150L);
    }

    /**
     * Returns false and writes nothing when the trimmed title is blank. Otherwise it saves the
     * list, possibly a new establishment and the shared row, clears the session cache and returns
     * true.
     */
    public boolean grabarDatos() {
        lista mNewLista = new lista();
        String mTemp;
        // Generamos el nuevo identificador
        if (!StringUtils.isEmpty(mTituloEditText.getText().toString().trim())) {
            mTemp = mTituloEditText.getText().toString().trim();
            List<lista> temporal = getDaoSession().getListaDao().queryBuilder()
                    .where(listaDao.Properties.Dnombre.eq(mTemp))
                    .where(listaDao.Properties.Cestado.eq("A")).list();
            // Only for a new list whose title matches an active list: the title gets the count of
            // all lists starting with it. Example: with "Compra" and "Compra(1)" stored, like
            // "Compra%" matches 2, so the title becomes "Compra(2)".
            if (temporal != null && temporal.size() > 0 && StringUtils.isEmpty(sIdentificador)) {
                List<lista> total = getDaoSession().getListaDao().queryBuilder()
                        .where(listaDao.Properties.Dnombre.like(mTemp.concat("%"))).list();
                mTituloEditText.setText(mTemp.concat("(").concat(String.valueOf(total.size())).concat(")"));
            }
            // A new list gets an id from loadNewId for this user. An existing one is loaded so its
            // other columns survive insertOrReplace.
            if (StringUtils.isEmpty(sIdentificador)) {
                sIdentificador = getDaoSession().getListaDao().loadNewId(getProfile().getId_usr());
                //Guardamos la nueva lista
                mNewLista.setId_lista(sIdentificador);
            } else {
                mNewLista = getDaoSession().getListaDao().load(sIdentificador);
            }
            // Reads the field again so any suffix added above is stored.
            mNewLista.setDnombre(mTituloEditText.getText().toString().trim());

            if (!StringUtils.isEmpty(mEstablecimiento.getText().toString().trim())) {
                //Nos puede venir por escribir directamente o seguir una nueva selección de
                //establecimiento.
                String mNombreEst = mEstablecimiento.getText().toString().trim();
                // A typed name that matches a known establishment reuses the id cargarDatos kept
                // for it. An unknown name creates a new active establishment with the initial
                // colour, saved locally and then through DataBaseUtils.update.
                if(mValues_name.indexOf(mNombreEst) != -1){
                    mNewLista.setId_est(mValues_id.get(mValues_name.indexOf(mNombreEst)));
                } else {
                    // Guardamos también el establecimiento
                    establecimiento mNewEst = new establecimiento();
                    String mEstID = getDaoSession().getEstablecimientoDao().loadNewId(getProfile().getId_usr());
                    mNewEst.setId_est(mEstID);
                    mNewEst.setDnombre(mNombreEst);
                    mNewEst.setColor(String.valueOf(Color.parseColor(getString(R.string.color_inicial))));
                    mNewEst.setCestado("A");
                    mNewEst.setFh_alta(Calendar.getInstance().getTimeInMillis());
                    mNewEst.setUestado(DaoSession.UESTADO_NO_SINCRO);
                    getDaoSession().getEstablecimientoDao().insertOrReplace(mNewEst);
                    DataBaseUtils.update(mNewEst);
                    mNewLista.setId_est(mEstID);
                }
            } else {
                // A blank establishment maps to an id built from the app locale; for locale "es"
                // that is "Edefault_es_0000".
                String mLocale = ((DataBase) getActivity().getApplication()).getLocale() ;
                mNewLista.setId_est("Edefault_".concat(mLocale).concat("_0000"));
            }
            // The start time is reset to now on every save, including edits of an existing list.
            mNewLista.setFh_ini(Calendar.getInstance().getTimeInMillis());
            mNewLista.setCestado("A");
            mNewLista.setUestado(DaoSession.UESTADO_NO_SINCRO);
            getDaoSession().getListaDao().insertOrReplace(mNewLista);
            DataBaseUtils.update(mNewLista);

            // The shared row is created only when this user has none for the list, so saving again
            // makes no duplicate. The user is both member and admin.
            List<shared> lista = getDaoSession().getSharedDao().queryBuilder()
                    .where(sharedDao.Properties.Id_usr.eq(getProfile().getId_usr()))
                    .where(sharedDao.Properties.Id_lista.eq(sIdentificador)).list();
            if (lista.size() == 0) {
                // Ahora grabamos la relación en la tabla shared
                final shared mShared = new shared();
                final String mNewSharedId = getDaoSession().getSharedDao().loadNewId(getProfile().getId_usr());
                mShared.setPk_shared(mNewSharedId);
                mShared.setId_lista(sIdentificador);
                mShared.setId_usr(getProfile().getId_usr());
                mShared.setFh_ini(Calendar.getInstance().getTimeInMillis());
                mShared.setCestado("A");
                mShared.setId_usr_admin(getProfile().getId_usr());
                mShared.setUestado(DaoSession.UESTADO_NO_SINCRO);
                getDaoSession().insertOrReplace(mShared);
                DataBaseUtils.update(mShared);
            }

            //Limpiamos la caché de la sesión
            getDaoSession().clear();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists each establishment name once. When a name repeats, an entry whose id contains the
     * user's id replaces the earlier one and moves to the end. Example: "Mercado" first with a
     * foreign id, then with the user's id, ends up with only the user's id. If the user's entry
     * comes first, later duplicates are ignored.
     */
    public void cargarDatos() {
        mValues_name = new ArrayList<>();
        mValues_id = new ArrayList<>();
        List<establecimiento> mEst = getDaoSession().getEstablecimientoDao().loadAllList();
        for (establecimiento temp: mEst) {
            if (mValues_name.contains(temp.getDnombre())) {
                if (temp.getId_est().contains(getProfile().getId_usr())) {
                    // Tiene preferencia el establecimiento propio
                    int index = mValues_name.lastIndexOf(temp.getDnombre());
                    mValues_name.remove(index);
                    mValues_id.remove(index);
                    mValues_name.add(temp.getDnombre());
                    mValues_id.add(temp.getId_est());
                }
            } else {
                mValues_name.add(temp.getDnombre());
                mValues_id.add(temp.getId_est());
            }
        }
    }

}
