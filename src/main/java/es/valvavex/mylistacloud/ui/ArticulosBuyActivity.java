/*
 * Shows one shopping list in buying mode by hosting ArticulosBuyFragment in content_frame and
 * passing it the list id from the launching intent. The fragment reports long-pressed articles
 * through onSelected, which opens ArticulosFragmentDialog under a fixed tag. Both onResume and
 * onSelected clear that tag first. The action bar offers editing and a keep-screen-on toggle, with
 * isOn choosing which torch menu is inflated. On first use a ShowcaseView help overlay is built,
 * and onClick steps through it using counter.
 */
package es.valvavex.mylistacloud.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.dialog.ArticulosFragmentDialog;

public class ArticulosBuyActivity extends MLCActivity
        implements ArticulosBuyFragment.OnNoteSelected, View.OnClickListener {

    // Declaración de variables
    private String mListPosition = "0";
    private ShowcaseView showcaseView;
    /**
     * True while the screen is kept on; onCreateOptionsMenu reads it to choose between
     * menu_torch_on and menu_torch.
     */
    private boolean isOn = false;
    /**
     * Number of clicks on the help overlay's button; onClick uses it to pick the next help step.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articulosbuy);
        getSupportActionBar().setTitle(R.string.menu_buying);

        // When the layout contains item_detail_container and the device is in landscape, the
        // activity closes itself instead of showing the list.
        if (findViewById(R.id.item_detail_container) != null
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
        } else {

            // Only a fresh start adds a fragment; after recreation the fragment manager restores
            // the existing one, so adding again would stack a second copy.
            mListPosition = getIntent().getStringExtra(getString(R.string.id));
            if (savedInstanceState == null) {
                Bundle arguments = new Bundle();
                arguments.putString(getString(R.string.id), mListPosition);
                ArticulosBuyFragment fragment = new ArticulosBuyFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
            }
            // Runs on every creation, but the overlay is built only while the first-run preference
            // is still true.
            sacarAyuda();


        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_edit, menu);

        if (isOn) {
            inflater.inflate(R.menu.menu_torch_on, menu);
        } else {
            inflater.inflate(R.menu.menu_torch, menu);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu action dismisses the help overlay if one was built.
        if (showcaseView != null)
            showcaseView.hide();

        boolean success = false;

        switch (item.getItemId()) {
            case R.id.action_edit:
                Intent mIntent1 = new Intent(this, ArticulosEditActivity.class);
                mIntent1.putExtra(getString(R.string.id), mListPosition);
                startActivity(mIntent1);
                overridePendingTransition(R.anim.no_anim_show, R.anim.no_anim);
                success = true;
                break;
            case R.id.action_bombilla_on:
                // Turning the toggle off clears the keep-screen-on flag and invalidates the menu,
                // so onCreateOptionsMenu inflates the other icon.
                isOn = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ActivityCompat.invalidateOptionsMenu(this);
                break;
            case R.id.action_bombilla_off:
                isOn = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ActivityCompat.invalidateOptionsMenu(this);
                break;

            // After onBackPressed, control continues into the default branch, so the superclass
            // also receives the item and its result is returned.
            case android.R.id.home:
                onBackPressed();
            default:

                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    protected void onPause() {

        // Leaving the activity hides the overlay and drops the keep-screen-on window flag.
        if (showcaseView != null)
            showcaseView.hide();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();

    }

    @Override
    protected void onResume() {

        // A dialog left from earlier under the shared tag is removed before the activity resumes.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ArticulosFragmentDialog");
        if (prev != null) {
            getSupportFragmentManager().beginTransaction().remove(prev).commit();
        }
        if (isOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        super.onResume();
    }


    @Override
    public void onItemSelected(int tipo, String id) {

    }

    @Override
    public void onSelected(String id) {

        // Any dialog already present under the tag is removed before a new one is created for the
        // selected article id.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ArticulosFragmentDialog");
        if (prev != null) {
            ft.remove(prev);

        }
        ArticulosFragmentDialog frag = new ArticulosFragmentDialog();
        frag.show(ft, "ArticulosFragmentDialog");
        frag.setParams(this, id);

    }


    @Override
    public void onClick(View view) {
        // Example: the first click (counter 0) moves the spotlight onto content_frame and relabels
        // the button; the second (counter 1) hides the overlay. Later clicks fall to default.
        switch (counter) {

            case 0:

                showcaseView.setTarget(new ViewTarget(findViewById(R.id.content_frame)));
                showcaseView.setContentTitle(getString(R.string.help_title_articulosbuy2));
                showcaseView.setButtonText(getString(R.string.button_help_cerrar));
                break;

            case 1:

                showcaseView.hide();
                break;

            default:
                break;
        }

        counter++;
    }


    @SuppressLint("NewApi")
    private void sacarAyuda() {

        // The help overlay is only attempted on API level 11 or later.
        if (Build.VERSION.SDK_INT >= 11) {


            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(this);

            // The first-run flag defaults to true when absent, so the overlay keeps appearing
            // until the flag is written false below.
            if (mPrefs.getBoolean(getString(R.string.first_run_articulosbuy), true)) {

                try {

                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // Converts 12 density-independent pixels to pixels: at density 2.0 the margin
                    // is 24. The bottom margin is a fixed 180 pixels.
                    int margin = ((Float) (12 * getResources()
                            .getDisplayMetrics().density)).intValue();
                    lps.setMargins(margin, margin, margin, 180);


                    DisplayMetrics display = this.getResources().getDisplayMetrics();

                    // The point spotlight sits 100 pixels left of the right edge and 124 pixels
                    // down; on a 1080-pixel-wide screen that is (980, 124).
                    int x = display.widthPixels - 100;
                    int y = 124;

                    showcaseView = new ShowcaseView.Builder(this, true).setTarget(new PointTarget(x, y))
                            .setContentTitle(R.string.help_title_articulosbuy1)
                            .setOnClickListener(this)
                            .setStyle(R.style.CustomShowcaseTheme)
                            .build();

                    showcaseView.setButtonPosition(lps);
                    showcaseView.setButtonText(getString(R.string.button_help_continuar));

                    // Both flags are written false only after the overlay was built. If anything
                    // above throws, the empty catch leaves the preferences untouched and the help
                    // is tried again next time.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean(getString(R.string.first_run_articulosbuy), false);
                    editor.putBoolean(getString(R.string.pref_help_key), false);
                    editor.commit();


                } catch (Exception e) {
                }
            }


        }
    }


}
