/*
 * Lets the user edit their profile's display name, locale and photo, then saves any changes. On
 * start, cargarDatos binds a freshly loaded profile to the views. The locale spinner and the photo
 * upload change that same in-memory profile and set the mChanged and mChangedFoto flags. The
 * accept button in the custom action bar calls grabarDatos, which writes to the database only when
 * a flag is set. Photos come from a dialog that leads either to the camera (after EasyPermissions
 * grants access) or to the gallery, both through ImageChooserManager. onActivityResult forwards
 * the picker's result, and onImageChosen uploads the file to Firebase Storage and stores the
 * download URL as the picture.
 */
package es.valvavex.mylistacloud.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.SpinnerAdapter;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.widgets.CircleImageView;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.PrefUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ProfileEditFragment extends MLCFragment implements EasyPermissions.PermissionCallbacks, ImageChooserListener {

    private static final int RC_CAMERA_PERM = 122;
    /**
     * Working copy set by cargarDatos; the spinner listener, the upload callback and grabarDatos
     * all change this one object, so edits build up here until they are saved.
     */
    private profile mProfile;
    private EditText mCampoDnombre;
    private TextView mCampoHDnombre;
    private TextView mCampoHLocale;
    private CircleImageView mCampoFoto;

    private TextView mCampoEmail;
    private Spinner mCampoLocale;

    private ImageChooserManager imageChooserManager;
    /**
     * Request code of the last chooser launched (291 for the gallery, 294 for the camera); kept so
     * reinitializeImageChooser can rebuild the manager with the same type.
     */
    private int chooserType;
    /**
     * Set when the name, locale or photo differs from the stored value; grabarDatos writes only
     * when it is true, and no shown code sets it back to false.
     */
    private boolean mChanged = false;
    /**
     * Becomes true only after an upload succeeds; it stops cargarDatos from redrawing the stored
     * picture over the new one and makes grabarDatos save the image.
     */
    private boolean mChangedFoto = false;
    /**
     * True when no update date has been stored yet; it hides the cancel button so the first edit
     * can only end through accept.
     */
    private boolean ibPrimeraVez = false;
    private View doneButton;
    /**
     * Path returned by choose(); reinitializeImageChooser passes it back to a rebuilt manager.
     */
    private String filePath;

    public ProfileEditFragment() {
    }




    /**
     * Any bus event reloads the views, which also replaces mProfile with a fresh getProfile() and
     * drops edits not yet saved.
     */
    @Override
    public void rePaint(MiListaEvent event) {

        cargarDatos();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Checked before the container test, so the flag is set even when no view is inflated.
        if (PrefUtils.getUpdateDate(getContext()) == 0) {
            ibPrimeraVez = true;
        }

        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_profileedit, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getViews looks views up through getView(),
        // which only returns the inflated layout after onCreateView has finished.
        cargarDatos();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installs the cancel/accept layout as the action bar's custom view on every resume; the
        // host must be an MLCActivity, and the accept handler also casts it to
        // ProfileEditActivity.
        ActionBar actionBar = ((MLCActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setSubtitle(null);
        actionBar.setCustomView(R.layout.settings_do_action_layout);
        Button cancelButton = (Button) actionBar.getCustomView().findViewById(R.id.cancel_button);
        if (ibPrimeraVez) {
            // INVISIBLE rather than GONE keeps the button's space, so the accept button does not
            // move.
            cancelButton.setVisibility(View.INVISIBLE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MLCActivity) getActivity()).onBackPressed();
            }
        });
        doneButton = actionBar.getCustomView().findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters: save first, then clear the activity's first-time flag, then
                // leave. Accept always closes the screen, even when nothing changed.
                grabarDatos();
                ((ProfileEditActivity) getActivity()).ibPrimeraVez = false;
                ((MLCActivity) getActivity()).onBackPressed();
            }
        });
        cancelButton.setText(R.string.cancel);
        cancelButton.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(1));

        TextView textView = (TextView) doneButton.findViewById(R.id.done_button_text);
        textView.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(1));
        textView.setText(R.string.accept);

    }


    public void cargarDatos() {


        getViews();
        // Reassigning here discards any unsaved changes held in the previous object.
        mProfile = getProfile();

        mCampoEmail.setText(mProfile.getEmail());
        mCampoDnombre.setText(mProfile.getDnombre());

        // The two arrays run in parallel: index i holds the locale id in values and its display
        // name in entries.
        final String[] mArrayIdLocale = getResources().getStringArray(R.array.locale_list_values);
        final String[] mArrayNameLocale = getResources().getStringArray(R.array.locale_list_entries);
        SpinnerAdapter mAdapterLocale = new SpinnerAdapter(getActivity(),R.layout.spinner_row,mArrayIdLocale,mArrayNameLocale);
        mCampoLocale.setAdapter(mAdapterLocale);


        mCampoLocale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The case-insensitive check keeps a selection equal to the stored locale from
                // counting as an edit. For example, with "es" stored, picking "ES" changes
                // nothing, while picking "en" sets the locale and mChanged.
                if (mProfile.getLocale().compareToIgnoreCase(mArrayIdLocale[position]) != 0) {
                    mProfile.setLocale(mArrayIdLocale[position]);
                    mChanged=true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Linear search for the stored locale; if no id matches, no selection is set.
        for (int index = 0; index < mArrayIdLocale.length; ++index) {
            if (mArrayIdLocale[index].compareToIgnoreCase(mProfile.getLocale()) == 0) {
                mCampoLocale.setSelection(index);
                break;
            }
        }

        // After a successful upload the avatar already shows the new picture, so reloading the
        // stored one is skipped.
        if (!mChangedFoto) {
            mProfile.setDrawableImageView(this.getContext(), mCampoFoto);
        }


    }

    /**
     * Obtenemos las vistas una sola vez
     */
    private void getViews() {
        // mCampoDnombre serves as a first-call marker: views are looked up and fonts applied once,
        // and later cargarDatos calls reuse them.
        if (mCampoDnombre == null) {
            // Style 1 is used for the email and the action-bar buttons, style 0 for the other
            // fields.
            Typeface mLetra = ((MLCActivity) getActivity()).getCustomTextTypeface(0);
            Typeface mLetraBold = ((MLCActivity) getActivity()).getCustomTextTypeface(1);

            mCampoEmail = (TextView) getView().findViewById(R.id.profileedit_email);
            mCampoEmail.setTypeface(mLetraBold);
            mCampoDnombre = (EditText) getView().findViewById(R.id.profileedit_dnombre);
            mCampoDnombre.setTypeface(mLetra);
            mCampoHDnombre = (TextView) getView().findViewById(R.id.profileedit_text_dnombre);
            mCampoHLocale = (TextView) getView().findViewById(R.id.profileedit_text_locale);
            mCampoHDnombre.setTypeface(mLetra);
            mCampoHLocale.setTypeface(mLetra);
            mCampoLocale = (Spinner) getView().findViewById(R.id.profileedit_locale);
            mCampoFoto = (CircleImageView) getView().findViewById(R.id.profileedit_imagen);
            mCampoFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    obtenerFoto();


                }
            });
        }
    }

    /**
     * Grabar datos en base datos local
     */
    public void grabarDatos() {

        // Case-sensitive, so changing only the letter case of the name (for example "ana" to
        // "Ana") is saved too.
        if (mCampoDnombre.getText().toString().compareTo(mProfile.getDnombre()) != 0 ) {
            mProfile.setDnombre(mCampoDnombre.getText().toString());
            mChanged = true;
        }

        if (mChangedFoto) {
            // The image is taken from the avatar view's background at the moment of saving.
            mProfile.setImagenDrawable(mCampoFoto.getBackground());
            mChanged = true;
        }

        if (mChanged) {

            mProfile.setUestado(DaoSession.UESTADO_NO_SINCRO);
            insertAndRefresh(mProfile);

            DataBaseUtils.update(mProfile);

        }

        // Compares the saved locale with the language last downloaded, case-sensitively unlike the
        // spinner. A mismatch re-runs FirstUpdate and records the new locale, so a later save with
        // the same locale skips this step.
        if (PrefUtils.isDownloadLanguaje(this.getContext()).compareTo(mProfile.getLocale()) != 0) {
            //Cambio de Idioma
            DataBaseUtils.FirstUpdate(getActivity());
            PrefUtils.setDownloadLanguaje(this.getContext(), mProfile.getLocale());
        }

    }


    private void obtenerFoto() {
        // The listener matches choices by their text, not by index, so the three labels must be
        // distinct.
        final CharSequence[] options = {getString(R.string.photo_realice), getString(R.string.photo_select), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.photo_obtain));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals(getString(R.string.photo_realice))) {
                    sacarFoto();
                } else if (options[item].equals(getString(R.string.photo_select))) {
                    // The gallery branch builds a new manager under request code 291 and clears
                    // old files before launching. Exceptions from choose() are only printed, and
                    // nothing is then picked.
                    chooserType = 291;
                    imageChooserManager = new ImageChooserManager(ProfileEditFragment.this,
                            291, true);
                    Bundle extras = new Bundle();
                    extras.putBoolean("android.intent.extra.ALLOW_MULTIPLE", true);

                    imageChooserManager.setExtras(extras);
                    imageChooserManager.setImageChooserListener(ProfileEditFragment.this);
                    imageChooserManager.clearOldFiles();
                    try {
                        filePath = imageChooserManager.choose();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }


            }
        });
        builder.show();
    }

    @AfterPermissionGranted(RC_CAMERA_PERM)
    private void sacarFoto() {

        // Both storage write and camera access are needed. If either is missing, they are
        // requested, and a grant of both calls this method again through its annotation.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this.getContext(), perms)) {
            chooserType = 294;
            imageChooserManager = new ImageChooserManager(ProfileEditFragment.this,
                    chooserType, true);
            imageChooserManager.setImageChooserListener(ProfileEditFragment.this);

            try {
                filePath = imageChooserManager.choose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    RC_CAMERA_PERM, perms);
        }


    }

    /**
     * Required reInitialization
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results carrying one of the two chooser codes are handled; cancelled
        // picks are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 291 || requestCode == 294)) {
            // If the manager is null when the result arrives, it is rebuilt from chooserType and
            // filePath so that submit can locate the picked file.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        }
    }

    // Should be called if for some reason the ImageChooserManager object gets null
    private void reinitializeImageChooser() {

        // Same setup as the gallery branch, including the multiple-selection extra, plus
        // reinitialize with the saved path.
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean("android.intent.extra.ALLOW_MULTIPLE", true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and the
        // annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {


    }


    /**
     * Called when the result has been processed and image is ready.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        // The work runs on the UI thread because the success callback redraws mCampoFoto.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (image != null) {

                    String tmpPath = image.getFilePathOriginal();

                    // Create a storage reference from our app
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference storageRef = storage.getReferenceFromUrl(getString(R.string.firebase_storage_proyect));
                    StorageReference imagesRef = storageRef.child("images");


                    // The file is named after the profile id, so each upload replaces the user's
                    // earlier picture at images/<id>.jpg.
                    String tmpFileName = PrefUtils.getProfileId(getContext()) + ".jpg";

                    // Child references can also take paths
                    StorageReference spaceRef = imagesRef.child(tmpFileName);
                    // Uploads the original file from local storage.
                    Uri file = Uri.fromFile(new File(tmpPath));
                    UploadTask uploadTask = spaceRef.putFile(file);

                    // Register observers to listen for when the upload is done or if it fails
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // On success the download URL becomes the profile picture, the avatar
                            // is redrawn, and mChangedFoto is set. The profile itself is only
                            // written later by grabarDatos.
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            mProfile.setPicture(downloadUrl.toString());

                            mProfile.setDrawableImageView(getContext(), mCampoFoto);
                            mChangedFoto = true;
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onError(final String s) {

    }

    @Override
    public void onImagesChosen(final ChosenImages images) {

    }


}
