package es.valvavex.mylistacloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArticuloEditFragment extends MLCFragment {
	private articulo mArticulo;	
	private xarticulo mXArticulo;
	
	private EditText mCampoNombre;
	private AutoCompleteTextView mCampoFamilia;
	private EditText mCampoUnidades;
	private EditText mCampoNotas;
	private TextView mCampoHNombre;
	private TextView mCampoHFamilia;
	private TextView mCampoHUnidades;
	private TextView mCampoHNotas;
	private ImageView mCampoFoto;
	
	private Button mButton;
	private String sIdentificador;
	protected String sFamiliaAdded;
	private View doneButton;
	
	private boolean mChangedFoto = false;
	private ArrayList<String> mValues_name = new ArrayList<String>();
	private ArrayList<String> mValues_id = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both ids come in as fragment arguments under keys taken from string resources;
		// sFamiliaAdded carries a family id to preselect in the family field.
		if (getArguments().containsKey(getString(R.string.id))) {
            sIdentificador = getArguments().getString(getString(R.string.id));
        }
		if (getArguments().containsKey(getString(R.string.id2))) {
            sFamiliaAdded = getArguments().getString(getString(R.string.id2));
        }
		// With no container there is nowhere to attach the layout, so no view is created;
		// inicializa depends on getView and would then fail in onResume.
		if (container == null)  return null;
		return inflater.inflate(R.layout.fragment_articuloedit, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fields are reloaded from the database on every resume, so the family field and the
		// other texts are rebuilt from stored data each time the fragment returns, except the
		// photo while mChangedFoto is set.
		inicializa();
		
		final ActionBar actionBar = ((MLCActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setSubtitle(null);

		// The action bar's custom view is replaced with cancel and accept buttons; accept saves
		// first and then goes back, cancel only goes back.
		actionBar.setCustomView(R.layout.settings_do_action_layout);

		final Button cancelButton = (Button) actionBar.getCustomView().findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MLCActivity)getActivity()).onBackPressed();
			}
		});
		cancelButton.setTypeface(((MLCActivity)getActivity()).getCustomTextTypeface(1));

		doneButton = actionBar.getCustomView().findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grabarDatos();
				((MLCActivity)getActivity()).onBackPressed();
			}
		});
		
		cancelButton.setText(R.string.cancel);
		final TextView textView = (TextView) doneButton.findViewById(R.id.done_button_text);
		textView.setTypeface(((MLCActivity)getActivity()).getCustomTextTypeface(1));
		textView.setText(R.string.accept);
	}
	
	@Override
	public void rePaint(MiListaEvent event) {
		inicializa();
	}

	@SuppressLint("NewApi")
	public void inicializa() {
		getViews();
		// The article is loaded by sIdentificador and its xarticulo by the article's id_articulo.
		// From the catalogue (ArticulosListActivity) the id names the xarticulo itself, which is
		// in no list.
		mArticulo = getDaoSession().getArticuloDao().load(sIdentificador);
		if (mArticulo == null) {
			mArticulo = new articulo();
			mArticulo.setId_articulo(sIdentificador);
		}
		mXArticulo = getDaoSession().getXarticuloDao().load(mArticulo.getId_articulo());
		// Preparo la lista de familias
		mValues_name.clear();
		mValues_id.clear();
		List<xfamilia> mFamilias = getDaoSession().getXfamiliaDao().loadAll(); 
		for(xfamilia temp : mFamilias) {
			mValues_name.add(temp.getDnombre());
			mValues_id.add(temp.getId_familia());
			// The family field first shows the name of the article's current family, matched by id
			// ignoring case.
			if (temp.getId_familia().compareToIgnoreCase(mXArticulo.getId_familia())==0) {
				mCampoFamilia.setText(temp.getDnombre());
			}
		}
		if (mFamilias!=null){
			String mValues[] = new String[mValues_name.size()];
			mValues = mValues_name.toArray(mValues);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mValues);
			mCampoFamilia.setAdapter(adapter);
		}
		// A family just added elsewhere overrides the current one; its id must be in mValues_id,
		// or indexOf returns -1 and get throws.
		if (!StringUtils.isEmpty(sFamiliaAdded)) {
			mCampoFamilia.setText(mValues_name.get(mValues_id.indexOf(sFamiliaAdded)));
		}
		mCampoNombre.setText(mXArticulo.getDnombre());
		mCampoUnidades.setText(mXArticulo.getUnidades());
		mCampoNotas.setText(mArticulo.getDnotas());
		// A photo picked but not yet saved would be overwritten by the stored one on resume, so
		// the stored photo is only shown while none has been chosen.
		if (!mChangedFoto) {
			Drawable mFoto = mArticulo.getFoto();
			if (mFoto == null) {
				mCampoFoto.setBackgroundResource((R.drawable.ic_action_foto)  );
			} else {
				if(android.os.Build.VERSION.SDK_INT < 16) {
					mCampoFoto.setBackgroundDrawable(mFoto);
				} else {
					mCampoFoto.setBackground(mFoto);
				}
			}
		}
	}

	private void getViews() {
		
		mCampoNombre = (EditText)getView().findViewById(R.id.articuloedit_nombre);
		mCampoFamilia = (AutoCompleteTextView)getView().findViewById(R.id.articuloedit_familia);
		mCampoUnidades = (EditText)getView().findViewById(R.id.articuloedit_unidades);
		mCampoNotas = (EditText)getView().findViewById(R.id.articuloedit_notas);
		mCampoHNombre = (TextView)getView().findViewById(R.id.articuloedit_text_nombre);
		mCampoHFamilia = (TextView)getView().findViewById(R.id.articuloedit_text_familia);
		mCampoHUnidades = (TextView)getView().findViewById(R.id.articuloedit_text_unidades);
		mCampoHNotas = (TextView)getView().findViewById(R.id.articuloedit_text_notas);
		Typeface mLetra = ((MLCActivity)getActivity()).getCustomTextTypeface(0);
		mCampoNombre.setTypeface(mLetra);
		mCampoFamilia.setTypeface(mLetra);
		mCampoUnidades.setTypeface(mLetra);
		mCampoNotas.setTypeface(mLetra);
		mCampoHNombre.setTypeface(mLetra);
		mCampoHFamilia.setTypeface(mLetra);
		mCampoHUnidades.setTypeface(mLetra);
		mCampoHNotas.setTypeface(mLetra);
		mCampoFoto = (ImageView)getView().findViewById(R.id.articuloedit_foto);
		mCampoFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				obtenerFoto();
			}
		});
		mButton = (Button)getView().findViewById(R.id.articuloedit_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding a family is only wired up when hosted by ArticuloEditActivity; in any
				// other host the button does nothing.
				if(getActivity() instanceof ArticuloEditActivity){ // Es un m칩vil
					((ArticuloEditActivity)getActivity()).addFamilia(1, null);
				}
			}
		});
		
	}
	
	public void grabarDatos(){
		String mLocale = ((DataBase)getActivity().getApplication()).getLocale();
		if (!StringUtils.isEmpty(mCampoNombre.getText().toString().trim())){
			boolean mChangedArticulo = false;
			boolean mChangedXArticulo = false;
			
			// A "default" article id marks a built-in article; renaming one creates a new xarticulo
			// record and repoints the list relations instead of editing the shared record, while
			// keeping the name only updates family and units in place.
			if (mXArticulo.getId_articulo().contains("default")){ // Es un articulo por defecto
				if(StringUtils.isEqual(mCampoNombre.getText().toString().trim(), mXArticulo.getDnombre())){ // El nombre no ha cambiado con respecto al original
					if (!StringUtils.isEmpty(mCampoFamilia.getText().toString().trim())) {
						if (mValues_name.contains(mCampoFamilia.getText().toString().trim())) { // La familia elegida esta definida
							// Family names map to ids by position: mValues_name and mValues_id are
							// filled in the same loop, so index i in one matches index i in the
							// other. If two families share a name, indexOf picks the first.
							if (!StringUtils.isEqual(mValues_id.get(mValues_name.indexOf(mCampoFamilia.getText().toString().trim())), mXArticulo.getId_familia())) {
								mXArticulo.setId_familia(mValues_id.get(mValues_name.indexOf(mCampoFamilia.getText().toString().trim())));
								// Uestado 0 is set on every modified record before
								// DataBaseUtils.update; each record saved below goes through this
								// same pairing.
								mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
								mChangedXArticulo = true;
							}
						} else { // La familia elegida no existe en el listado
							// Crear esta nueva familia
							xfamilia mNewFam = new xfamilia();
							// A family name not in the loaded list creates a new family owned by
							// the current user profile, saved locally and queued for the server
							// before the article points to it, so the article never refers to a
							// family missing from the local store.
							String mFamID = getDaoSession().getXfamiliaDao().loadNewId(getProfile().getId_usr());
							mNewFam.setId_familia(mFamID);
							mNewFam.setDnombre(mCampoFamilia.getText().toString().trim());
							mNewFam.setColor(String.valueOf(Color.parseColor(getString(R.string.color_inicial)))); // Valor inicial por defecto. Habria que conseguir el valor medio de las listas que pertenezcan a ella.
							mNewFam.setUestado(DaoSession.UESTADO_NO_SINCRO);
							getDaoSession().insertOrReplace(mNewFam);
							// Se prepara el envio al servidor
							DataBaseUtils.update(mNewFam);
							// Se cambia la familia del articulo y modifica el COO
							mXArticulo.setId_familia(mFamID);
							mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
							mChangedXArticulo = true;
						}
					} else { // No se ha indicado familia
						// Se establece la familia por defecto del usuario
						mXArticulo.setId_familia("Fdefault_".concat(mLocale).concat("_0000"));
						mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
						mChangedXArticulo = true;
					}
					// Cambios en el nombre (no pide que se cree porque fue necesario para pasar este punto)
					if (!StringUtils.isEmpty(mCampoNombre.getText().toString().trim())) {
						if (!StringUtils.isEqual(mCampoNombre.getText().toString().trim(), mXArticulo.getDnombre())) {
							mXArticulo.setDnombre(mCampoNombre.getText().toString().trim());
							mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
							mChangedXArticulo = true;
						}
					}
					// Cambios en el uunidades
					if (!StringUtils.isEmpty(mCampoUnidades.getText().toString().trim()) &&
						!StringUtils.isEqual(mCampoUnidades.getText().toString().trim(), mXArticulo.getUnidades()) ) {
						mXArticulo.setUnidades(mCampoUnidades.getText().toString().trim());
						mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
						mChangedXArticulo = true;
					}
					// Se actualizan los registros
					if (mChangedXArticulo) {
						getDaoSession().getXarticuloDao().insertOrReplace(mXArticulo);
						// Se prepara el envio al servidor
						DataBaseUtils.update(mXArticulo);
					}
				} else {
					// Hay que crear el registro en la base.
					xarticulo mNewXArticulo = new xarticulo();
					String mArtID = getDaoSession().getXarticuloDao().loadNewId(getProfile().getId_usr());
					mNewXArticulo.setId_articulo(mArtID);
					if (!StringUtils.isEmpty(mCampoFamilia.getText().toString().trim())) {
						if (mValues_name.contains(mCampoFamilia.getText().toString().trim())) { // La familia elegida esta definida
							mNewXArticulo.setId_familia(mValues_id.get(mValues_name.indexOf(mCampoFamilia.getText().toString().trim())));
						} else { // La familia elegida no existe en el listado
							// Crear esta nueva familia
							xfamilia mNewFam = new xfamilia();
							String mFamID = getDaoSession().getXfamiliaDao().loadNewId(getProfile().getId_usr());
							mNewFam.setId_familia(mFamID);
							mNewFam.setDnombre(mCampoFamilia.getText().toString().trim());
							mNewFam.setColor(String.valueOf(Color.parseColor(getString(R.string.color_inicial)))); // Valor inicial por defecto. Habria que conseguir el valor medio de las listas que pertenezcan a ella.
							mNewFam.setUestado(DaoSession.UESTADO_NO_SINCRO);
							getDaoSession().insertOrReplace(mNewFam);
							// Se prepara el envio al servidor
							DataBaseUtils.update(mNewFam);
							// Se cambia la familia del articulo y modifica el COO
							mNewXArticulo.setId_familia(mFamID);
						}
					} else { // No se ha indicado familia
						// Se establece la familia por defecto del usuario
						mNewXArticulo.setId_familia("Fdefault_".concat(mLocale).concat("_0000"));
					}
					// Cambios en el nombre (no pide que se cree porque fue necesario para pasar este punto)
					mNewXArticulo.setDnombre(mCampoNombre.getText().toString().trim());
					mNewXArticulo.setFh_ini(Calendar.getInstance().getTimeInMillis());
					if (!StringUtils.isEmpty(mCampoUnidades.getText().toString().trim())) {
						mNewXArticulo.setUnidades(mCampoUnidades.getText().toString().trim());	
					}
					mNewXArticulo.setNtodaslistas(0);
					mNewXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
					// Se actualizan los registros
					getDaoSession().getXarticuloDao().insertOrReplace(mNewXArticulo);
					// Se prepara el envio al servidor
					DataBaseUtils.update(mNewXArticulo);
					// Hay que cambiar todas las relaciones en articulos a lista que pertenecieran al articulo anterior.
					getDaoSession().getArticuloDao().changeAllXarticulo(mXArticulo.getId_articulo(), mNewXArticulo.getId_articulo());
					// Se activa el cambio de articulo en mArticulo
					mArticulo.setId_articulo(mArtID);
					mArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
					mChangedArticulo = true;
				}
			} else { // Es un articulo creado por el usuario
				// Cambios en el dnombre
				if(!StringUtils.isEqual(mCampoNombre.getText().toString().trim(), mXArticulo.getDnombre())){
					mXArticulo.setDnombre(mCampoNombre.getText().toString().trim());
					mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
					mChangedXArticulo = true;
				}
				// Cambios en la familia
				if (!StringUtils.isEmpty(mCampoFamilia.getText().toString().trim())) {
					if (mValues_name.contains(mCampoFamilia.getText().toString().trim())) { // La familia elegida esta definida
						if (!StringUtils.isEqual(mValues_id.get(mValues_name.indexOf(mCampoFamilia.getText().toString().trim())), mXArticulo.getId_familia())) {
							mXArticulo.setId_familia(mValues_id.get(mValues_name.indexOf(mCampoFamilia.getText().toString().trim())));
							mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
							mChangedXArticulo = true;
						}
					} else { // La familia elegida no existe en el listado
						// Crear esta nueva familia
						xfamilia mNewFam = new xfamilia();
						String mFamID = getDaoSession().getXfamiliaDao().loadNewId(getProfile().getId_usr());
						mNewFam.setId_familia(mFamID);
						mNewFam.setDnombre(mCampoFamilia.getText().toString().trim());
						mNewFam.setColor(String.valueOf(Color.parseColor(getString(R.string.color_inicial)))); // Valor inicial por defecto. Habria que conseguir el valor medio de las listas que pertenezcan a ella.
						mNewFam.setUestado(DaoSession.UESTADO_NO_SINCRO);
						getDaoSession().insertOrReplace(mNewFam);
						// Se prepara el envio al servidor
						DataBaseUtils.update(mNewFam);
						// Se cambia la familia del articulo y modifica el COO
						mXArticulo.setId_familia(mFamID);
						mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
						mChangedXArticulo = true;
					}
				} else { // No se ha indicado familia
					// Se establece la familia por defecto del usuario
					mXArticulo.setId_familia("Fdefault_".concat(mLocale).concat("_0000"));
					mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
					mChangedXArticulo = true;
				}
				// Cambios en el uunidades
				if (!StringUtils.isEmpty(mCampoUnidades.getText().toString().trim()) &&
					!StringUtils.isEqual(mCampoUnidades.getText().toString().trim(), mXArticulo.getUnidades()) ) {
					mXArticulo.setUnidades(mCampoUnidades.getText().toString().trim());
					mXArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
					mChangedXArticulo = true;
				}
				// Se actualizan los registros
				if (mChangedXArticulo) {
					getDaoSession().insertOrReplace(mXArticulo);
					// Se prepara el envio al servidor
					DataBaseUtils.update(mXArticulo);
				}
			}
			// Cambios en la foto
			if (mChangedFoto) {
				mArticulo.setFoto(mCampoFoto.getBackground());
				mArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
				mChangedArticulo = true;
			}
			// Cambios en las notas
			if (!StringUtils.isEmpty(mCampoNotas.getText().toString().trim()) &&
				!StringUtils.isEqual(mCampoNotas.getText().toString().trim(), mArticulo.getDnotas()) ) {
				mArticulo.setDnotas(mCampoNotas.getText().toString().trim());
				mArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
				mChangedArticulo = true;
			}
			// Se actualizan los registros (un articulo del catalogo no esta en ninguna lista)
			if (mChangedArticulo && mArticulo.getPk_art() != null) {
				getDaoSession().insertOrReplace(mArticulo);
				// Se prepara el envio al servidor
				DataBaseUtils.update(mArticulo);
			}
		}
		// The server sync runs even when the name is empty and nothing was saved.
		updateToServer();
	}

	

	
	private void obtenerFoto() {
		final CharSequence[] options = { getString(R.string.photo_realice), getString(R.string.photo_select), getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.photo_obtain));
		builder.setItems(options, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        if (options[item].equals(getString(R.string.photo_realice))) {
		            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		            // The camera writes to a fixed temp.jpg in external storage, and
		            // onActivityResult reads that same name back, so the two names must stay in
		            // step.
		            File f = new File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg");
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		            // Request codes 1 and 2 must match the branches in onActivityResult.
		            startActivityForResult(intent, 1);
		        } else if (options[item].equals(getString(R.string.photo_select))) {
		        	Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        	startActivityForResult(intent, 2);
		        } else if (options[item].equals(getString(R.string.cancel))) {
		            dialog.dismiss();
		        }
		    }
		});
		builder.show();
	}
	
	// requestCode 1: foto tomada con la camara; 2: foto elegida de la galeria
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			mChangedFoto = true;
			if (requestCode == 1) {
		        File f = new File(android.os.Environment.getExternalStorageDirectory().toString());
		        // The storage root is scanned for temp.jpg; if it is not found, f stays the
		        // directory itself and decoding yields a null bitmap.
		        for (File temp : f.listFiles()) {
		            if (temp.getName().equals("temp.jpg")) {
		                f = temp;
		                break;
		            }
		        }

		        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		        // inSampleSize 8 decodes at one eighth of each dimension, for example 4000x3000
		        // becomes 500x375, about 1/64 of the pixels, to limit memory.
		        bitmapOptions.inSampleSize = 8;
		        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),	bitmapOptions);
				
		        if(android.os.Build.VERSION.SDK_INT < 16) {
					mCampoFoto.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				} else {
		        	mCampoFoto.setBackground(new BitmapDrawable(getResources(), bitmap));
		        }

			} else if (requestCode == 2) {
				// The picked image's file path is read from the media store DATA column; the first
				// row is used.
				Uri selectedImage = data.getData();
		        String[] filePath = { MediaStore.Images.Media.DATA };

		        Cursor c = getActivity().getContentResolver().query(selectedImage,	filePath, null, null, null);
		        c.moveToFirst();

		        int columnIndex = c.getColumnIndex(filePath[0]);
		        String picturePath = c.getString(columnIndex);
		        c.close();

		        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		        bitmapOptions.inSampleSize = 8;
		        Bitmap thumbnail = BitmapFactory.decodeFile(picturePath, bitmapOptions);

		        if(android.os.Build.VERSION.SDK_INT < 16) {
					mCampoFoto.setBackgroundDrawable(new BitmapDrawable(getResources(), thumbnail));
				} else {
					mCampoFoto.setBackground(new BitmapDrawable(getResources(), thumbnail));
				}

			}
		}
	}	
}
