/*
 * Edits the name and colour of one establecimiento record whose id comes in the fragment arguments
 * under the R.string.id key. onActivityCreated builds the fixed twelve-colour palette, finds the
 * views and calls cargarDatos to load the record and its stored colour before the palette is
 * drawn. Swatch taps reach setSelectedColor through onColorSelected. The action bar is swapped in
 * onResume for a cancel/accept pair, and accept runs grabarDatos before going back. The chosen
 * colour is kept as an int in mSelectedColor and stored on the record as its decimal string.
 */
package es.valvavex.mylistacloud.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.establecimiento;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.colorpicker.ColorPickerPalette;
import es.valvavex.mylistacloud.ui.colorpicker.ColorPickerSwatch;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.List;

public class EstablecimientoEditFragment extends MLCFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private String sIdentificador;
    private EditText mCampoNombre;
    private establecimiento mEstablecimiento;
    /**
     * Four swatches per row. This value and mSize are only read by mPalette.init in
     * onActivityCreated.
     */
    private int mColumns = 4;
    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;
    private int mSize = SIZE_SMALL;
    private ColorPickerPalette mPalette;
    private int[] mColors;
    private int mSelectedColor;
    private View doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used directly, so the fragment must be created with an arguments
        // bundle. Without the id key, sIdentificador stays null and is passed unchanged to the DAO
        // load in cargarDatos.
        if (getArguments().containsKey(getString(R.string.id))) {
            sIdentificador = getArguments().getString(getString(R.string.id));
        }
        if (savedInstanceState != null) {
            mColors = savedInstanceState.getIntArray(KEY_COLORS);
            // The serialized Integer is unboxed here. Both keys are always written together by
            // onSaveInstanceState.
            mSelectedColor = (Integer) savedInstanceState.getSerializable(KEY_SELECTED_COLOR);
        }
        // With no container there is nothing to attach to, so no view is built.
        return (container == null) ? null : inflater.inflate(R.layout.fragment_establecimientoedit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((MLCActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setSubtitle(null);
        actionBar.setCustomView(R.layout.settings_do_action_layout);

        Button cancelButton = (Button) actionBar.getCustomView().findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MLCActivity) getActivity()).onBackPressed();
            }
        });

        cancelButton.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(Typeface.BOLD));

        doneButton = actionBar.getCustomView().findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving runs before onBackPressed, so the entity and the name field are still in
                // place when grabarDatos reads them.
                grabarDatos();
                ((MLCActivity) getActivity()).onBackPressed();
            }
        });

        cancelButton.setText(R.string.cancel);
        TextView doneButtonText = (TextView) doneButton.findViewById(R.id.done_button_text);
        doneButtonText.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(Typeface.BOLD));
        doneButtonText.setText(R.string.accept);
    }

    @Override
    public void rePaint(MiListaEvent event) {
        // The record is reloaded first so the palette is redrawn around its stored colour.
        cargarDatos();
        refreshPalette();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(KEY_COLORS, mColors);
        outState.putSerializable(KEY_SELECTED_COLOR, mSelectedColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fill in default values if necessary
        mSelectedColor = getResources().getColor(R.color.p_marron_1);
        mColors = new int[]{
                getResources().getColor(R.color.p_marron_1),
                getResources().getColor(R.color.p_marron_2),
                getResources().getColor(R.color.p_marron_3),
                getResources().getColor(R.color.p_marron_4),
                getResources().getColor(R.color.p_gris_5),
                getResources().getColor(R.color.p_amarillo_6),
                getResources().getColor(R.color.p_carne_7),
                getResources().getColor(R.color.p_rosa_8),
                getResources().getColor(R.color.p_verde_9),
                getResources().getColor(R.color.p_azul_10),
                getResources().getColor(R.color.p_azul_11),
                getResources().getColor(R.color.p_rosa_12)};

        mCampoNombre = (EditText) getView().findViewById(R.id.establecimientoedit_nombre);
        mPalette = (ColorPickerPalette) getView().findViewById(R.id.establecimientoedit_colorpicker);

        // This call must follow the findViewById calls, because it writes into mCampoNombre. It
        // must also follow the default colour, so that a numeric stored colour replaces the
        // default; a colour chosen before a rotation replaces both.
        cargarDatos();
        if (savedInstanceState != null) mSelectedColor = (Integer) savedInstanceState.getSerializable(KEY_SELECTED_COLOR);

        mPalette.init(mSize, mColumns, this);
        refreshPalette();
    }

    private void refreshPalette() {
        // Skips the redraw when a call such as setSelectedColor arrives before onActivityCreated
        // has found the palette and built the colour list.
        if (mPalette != null && mColors != null) {
            mPalette.drawPalette(mColors, mSelectedColor);
        }
    }

    public void setSelectedColor(int color) {
        // Picking the swatch that is already selected changes nothing and skips the redraw.
        if (mSelectedColor != color) {
            mSelectedColor = color;
            refreshPalette();
        }
    }

    public void cargarDatos() {
        mEstablecimiento = getDaoSession().getEstablecimientoDao().load(sIdentificador);
        mCampoNombre.setText(mEstablecimiento.getDnombre());
        // The colour is persisted as text and parsed back only when StringUtils.isNumber accepts
        // it. Otherwise mSelectedColor keeps what it held, which is the palette default on first
        // load.
        if (StringUtils.isNumber(mEstablecimiento.getColor())) {
            mSelectedColor = Integer.parseInt(mEstablecimiento.getColor());
        }
    }

    public void grabarDatos() {

        // This test uses the trimmed text, so a field of spaces saves nothing, as do the
        // comparisons and stored names below.
        if (mCampoNombre.getText().toString().trim().compareTo("") != 0) {
            // Establecimiento por defecto
            if (mEstablecimiento.getId_est().contains("default")) {
                // Ids containing "default" mark built-in entries. Keeping the same name only
                // rewrites the colour under the same id. A new name gives the object an id from
                // loadNewId for the profile user, so the edit is written under that id instead of
                // the default one, and the lists of the default one move to it.
                if (StringUtils.isEqual(mCampoNombre.getText().toString().trim(), mEstablecimiento.getDnombre())) {
                    // Cambiando el color del establecimiento por defecto
                    mEstablecimiento.setColor(String.valueOf(mSelectedColor));
                    getDaoSession().insertOrReplace(mEstablecimiento);
                } else {
                    // Read under the default id, before it changes.
                    List<lista> mListas = mEstablecimiento.getListasEstablecimiento();
                    mEstablecimiento.setId_est(getDaoSession().getEstablecimientoDao().loadNewId(getProfile().getId_usr()));
                    mEstablecimiento.setDnombre(mCampoNombre.getText().toString().trim());
                    mEstablecimiento.setColor(String.valueOf(mSelectedColor));
                    mEstablecimiento.setUestado(DaoSession.UESTADO_NO_SINCRO);
                    insertAndRefresh(mEstablecimiento);
                    DataBaseUtils.update(mEstablecimiento);
                    // hay que cambiar todas las listas del establecimiento por defecto al nuevo
                    for (lista mLista : mListas) {
                        mLista.setId_est(mEstablecimiento.getId_est());
                        getDaoSession().getListaDao().insertOrReplace(mLista);
                        DataBaseUtils.update(mLista);
                    }
                }
            } else {
                boolean mChanged = false;
                // compareTo means a case-only rename, such as "shop" to "Shop", counts as a
                // change. The colour is compared as its decimal string, e.g. -1 as "-1".
                if (mCampoNombre.getText().toString().trim().compareTo(mEstablecimiento.getDnombre()) != 0) {
                    mEstablecimiento.setDnombre(mCampoNombre.getText().toString().trim());
                    mChanged = true;
                }
                if (String.valueOf(mSelectedColor).compareToIgnoreCase(mEstablecimiento.getColor()) != 0) {
                    mEstablecimiento.setColor(String.valueOf(mSelectedColor));
                    mChanged = true;
                }
                // Only a changed record gets cestado "A" and uestado 0 and is written through
                // insertAndRefresh and then DataBaseUtils.update. An unchanged record is not
                // touched.
                if (mChanged) {
                    mEstablecimiento.setCestado("A");
                    mEstablecimiento.setUestado(DaoSession.UESTADO_NO_SINCRO);
                    insertAndRefresh(mEstablecimiento);
                    DataBaseUtils.update(mEstablecimiento);
                }
            }

        }
    }

    @Override
    public void onColorSelected(int color) {
        setSelectedColor(color);

    }
}
