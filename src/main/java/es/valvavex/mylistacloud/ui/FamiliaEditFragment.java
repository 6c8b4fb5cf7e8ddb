/*
 * Edits the name and colour of one xfamilia record using the same lifecycle as the establecimiento
 * editor. The arguments give the id, onActivityCreated builds the twelve-colour palette and loads
 * the record, and the accept button saves through grabarDatos before going back. Saving differs
 * for built-in families: a rename creates a new family and moves every article from the built-in
 * one to it. Every save with a non-empty name ends with updateToServer.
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
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.colorpicker.ColorPickerPalette;
import es.valvavex.mylistacloud.ui.colorpicker.ColorPickerSwatch;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

public class FamiliaEditFragment extends MLCFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private String sIdentificador;
    private EditText mCampoNombre;
    private xfamilia mFamilia;
    /**
     * Three swatches per row, passed to ColorPickerPalette.init together with SIZE_SMALL.
     */
    private int mColumns = 3;
    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;
    private int mSize = SIZE_SMALL;
    private ColorPickerPalette mPalette;
    private int[] mColors;
    private int mSelectedColor;
    private View doneButton;
    String mDireccion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an arguments bundle. Without the id key, sIdentificador stays null and is
        // passed unchanged to the DAO load.
        if (getArguments().containsKey(getString(R.string.id))) {
            sIdentificador = getArguments().getString(getString(R.string.id));
        }
        if (savedInstanceState != null) {
            mColors = savedInstanceState.getIntArray(KEY_COLORS);
            // Unboxes the Integer that onSaveInstanceState always writes together with the colour
            // array.
            mSelectedColor = (Integer) savedInstanceState.getSerializable(KEY_SELECTED_COLOR);
        }
        return (container == null) ? null : inflater.inflate(R.layout.fragment_familiaedit, container, false);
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
                // Saving runs before onBackPressed, so the record and the name field are still in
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
        // The record is reloaded first so the palette redraws around its stored colour.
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

        mCampoNombre = (EditText) getView().findViewById(R.id.familiaedit_nombre);
        mPalette = (ColorPickerPalette) getView().findViewById(R.id.familiaedit_colorpicker);

        // This call must follow the view lookups, because it fills mCampoNombre. It also comes
        // after the default colour, so a numeric stored colour replaces the default; a colour
        // chosen before a rotation replaces both.
        cargarDatos();
        if (savedInstanceState != null) mSelectedColor = (Integer) savedInstanceState.getSerializable(KEY_SELECTED_COLOR);

        mPalette.init(mSize, mColumns, this);
        refreshPalette();
    }

    private void refreshPalette() {
        // Skips drawing until onActivityCreated has found the palette and built the colour list.
        if (mPalette != null && mColors != null) {
            mPalette.drawPalette(mColors, mSelectedColor);
        }
    }

    public void setSelectedColor(int color) {
        // Selecting the current colour again causes no redraw.
        if (mSelectedColor != color) {
            mSelectedColor = color;
            refreshPalette();
        }
    }

    public void cargarDatos() {
        mFamilia = getDaoSession().getXfamiliaDao().load(sIdentificador);
        mCampoNombre.setText(mFamilia.getDnombre());
        // The colour is stored as text and parsed back only when StringUtils.isNumber accepts it.
        // Otherwise the previous mSelectedColor is kept.
        if (StringUtils.isNumber(mFamilia.getColor())) {
            mSelectedColor = Integer.parseInt(mFamilia.getColor());
        }
    }

    public void grabarDatos() {
        // The trimmed name must be non-empty, so a field holding only spaces saves nothing and
        // also skips updateToServer.
        if (!StringUtils.isEmpty(mCampoNombre.getText().toString().trim())) {
            // Familia por defecto
            if (mFamilia.getId_familia().contains("default")) {
                // When the name of a built-in family is unchanged, only the colour can change. It
                // is written only when its decimal string differs from the stored one.
                if (StringUtils.isEqual(mCampoNombre.getText().toString().trim(), mFamilia.getDnombre())) {
                    // Cambiando el color de la familia por defecto
                    if (!StringUtils.isEqual(String.valueOf(mSelectedColor), mFamilia.getColor())) {
                        mFamilia.setColor(String.valueOf(mSelectedColor));
                        getDaoSession().getXfamiliaDao().insertOrReplace(mFamilia);
                    }
                } else {
                    // A renamed built-in family is left as it is. A new xfamilia is built with an
                    // id from loadNewId for the profile user, the trimmed name, the colour and
                    // uestado 0, while mFamilia keeps its default id and values.
                    xfamilia mNewFamilia = new xfamilia();
                    String mFamID = getDaoSession().getXfamiliaDao().loadNewId(getProfile().getId_usr());
                    mNewFamilia.setId_familia(mFamID);
                    mNewFamilia.setDnombre(mCampoNombre.getText().toString().trim());
                    mNewFamilia.setColor(String.valueOf(mSelectedColor));
                    mNewFamilia.setUestado(DaoSession.UESTADO_NO_SINCRO);
                    // The new family is stored before the articles are moved from the built-in
                    // family's id to mFamID.
                    getDaoSession().getXfamiliaDao().insertOrReplace(mNewFamilia);
                    // hay que cambiar todos los articulos de la FamiliaPadre a la nueva mFamID
                    getDaoSession().getXarticuloDao().changeAllXfamilia(mFamilia.getId_familia(), mFamID);
                }
            } else {
                boolean isChanged = false;
                // Name and colour are compared with StringUtils.isEqual here.
                if (!StringUtils.isEqual(mCampoNombre.getText().toString().trim(), mFamilia.getDnombre())) {
                    mFamilia.setDnombre(mCampoNombre.getText().toString().trim());
                    isChanged = true;
                }
                if (!StringUtils.isEqual(String.valueOf(mSelectedColor), mFamilia.getColor())) {
                    mFamilia.setColor(String.valueOf(mSelectedColor));
                    isChanged = true;
                }
                // A changed family gets uestado 0 and is written with the session's
                // insertOrReplace and then DataBaseUtils.update. Its cestado is left as it was.
                if (isChanged) {
                    mFamilia.setUestado(DaoSession.UESTADO_NO_SINCRO);
                    getDaoSession().insertOrReplace(mFamilia);
                    DataBaseUtils.update(mFamilia);
                }
            }
            // Runs for every non-empty name, even when none of the branches above wrote anything.
            updateToServer();

        }
    }

    @Override
    public void onColorSelected(int color) {
        setSelectedColor(color);

    }
}
