package es.valvavex.mylistacloud.ui.base;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;

/**
 * Clase base para todas las Activity de la APP. Establecemos algunas customizaciones relacionadas con las fuentes
 * personalizadas en el ActionBar.
 * Definimos también el comportamiento en el evento 'BackPressed' para que navegue hacia atrás.
 *
 */
public abstract class MLCActivity extends BaseMLCActivity implements MLCFragment.OnSelected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Seleccionamos el tipo de fuente para el título del ActionBar.
            int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            TextView actionBarTitleView = (TextView) getWindow().findViewById(actionBarTitle);
            // A tipo of 1 gives the bold font for the title. The subtitle below passes 0 and gets
            // the regular font.
            Typeface mTypeface = getCustomTextTypeface(1);
            if (actionBarTitleView != null) {
                actionBarTitleView.setTypeface(mTypeface);
            }

            // Seleccionamos el tipo de fuente para el subtítulo del ActionBar.
            int actionBarSubTitle = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
            TextView actionBarTitleView2 = (TextView) getWindow().findViewById(actionBarSubTitle);
            Typeface mTypeface2 = getCustomTextTypeface(0);
            if (actionBarTitleView2 != null) {
                actionBarTitleView2.setTypeface(mTypeface2);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so the Up arrow and icon are reapplied each time the
        // activity becomes visible again.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);  // Mostramos el icono de la APP en el ActionBar.
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Por defecto, el evento onBackPressed() destruye la Activity. Sobreescribimos el evento para que cargue la Activity
     * padre o para que salga de la APP si la Activity actua como Main Activity de la app.
     */
    @Override
    public void onBackPressed() {
        // The result is null when the activity declares no parent. That case is treated as the
        // app's main screen.
        Intent mIntent = NavUtils.getParentActivityIntent(this);
        if (mIntent == null) {
            // NO tiene padre definido => sale de la APP.
            moveTaskToBack(true);
            finish();
        } else if (NavUtils.shouldUpRecreateTask(this, mIntent)) {
            // Navega hacia arriba, pero tiene que crear una nueva tarea para la Activity.

            NavUtils.navigateUpTo(this, mIntent);
        } else {
            // Navega hacia la Activity padre en la misma tarea.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(mIntent)
                    .startActivities();
            // This must follow startActivities so the transition applies to that launch.
            overridePendingTransition(R.anim.no_anim_show, R.anim.slide_left_away);  // Para que parezca que vuelve hacia atrás.
        }

        // This runs after every branch, so this activity is always finished once the parent has
        // been started.
        super.onBackPressed();
    }

    /**
     * Obtiene la fuente TypeFace personalizada de la APP.
     */
    public Typeface getCustomTypeface() {
        // The application object must be a DataBase, otherwise the cast throws. The font is served
        // by the application.
        Typeface font = ((DataBase)this.getApplication()).getTypeface("GROBOLD.ttf");
        return font;
    }

    /**
     * Carga la fuente BOLD o REGULAR por defecto de la APP.
     */
    public Typeface getCustomTextTypeface(int tipo) {
        Typeface font;
        // Only 1 selects bold. Any other value falls back to regular.
        if (tipo == 1)
            font = ((DataBase)this.getApplication()).getTypeface("AlteHaasGroteskBold.ttf");
        else
            font = ((DataBase)this.getApplication()).getTypeface("AlteHaasGroteskRegular.ttf");

        return font;
    }

}
