/*
 * Shows one article's note text and photo in an untitled, full-screen dialog that closes on any
 * touch. The caller must call setParams first, which loads the article through the activity's DAO
 * session, because onCreateView draws from that article and activity as soon as it inflates the
 * layout. onCreateDialog only supplies an empty window, and DialogFragment then places the view
 * from onCreateView into it.
 */
package es.valvavex.mylistacloud.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.utils.StringUtils;

/**
 * Dialog to show article info
 */
public class ArticulosFragmentDialog extends DialogFragment{

	public static final String TAG = "ArticulosFragmentDialog";

	private ImageView mImageView;
	private TextView mTextView;

	private MLCActivity mContext;
	private String mIdArticulo;
	private articulo mArticulo;

	/**
	 * Builds a plain Dialog with no title bar, stretched to match the parent in both directions;
	 * its RelativeLayout content is only a placeholder until DialogFragment sets the view returned
	 * by onCreateView.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(layout);
		builder.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return builder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=null;
		// A view is only inflated and filled when there is no saved state.
		if (savedInstanceState!=null) {
		} else {
			view = inflater.inflate(R.layout.fragmentdialog_articulo_nota, container);
			mTextView = (TextView) view.findViewById(R.id.articulo_nota_texto);
			mImageView = (ImageView) view.findViewById(R.id.articulo_nota_imagen);

			// Any touch on the dialog view dismisses it; returning false leaves the event
			// unconsumed.
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						ArticulosFragmentDialog.this.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			});
			_dibujaDialog();
		}

		return view;
	}

	/**
	 * Must run before the view is created, since _dibujaDialog reads mArticulo and mContext
	 * without checks.
	 */
	public void setParams(MLCActivity context, String id) {
		mIdArticulo = id;
		mContext = context;
		// Obtenemos el ítem
		mArticulo = mContext.getDaoSession().getArticuloDao().load(mIdArticulo);
	}

	/**
	 * setBackground was added in API 16 (JELLY_BEAN), so older devices fall back to
	 * setBackgroundDrawable and the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private void _dibujaDialog() {
		String grupo= mArticulo.getDnotas();
		Drawable img = mArticulo.getFoto();
		// An empty or missing note is replaced by the no_nota string, and a missing photo by the
		// ic_user drawable.
		if(StringUtils.isEmpty(grupo)){
			grupo = mContext.getString(R.string.no_nota);
		}
		mTextView.setText(grupo);
		if(img == null){
			mImageView.setBackgroundResource(R.drawable.ic_user);			
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mImageView.setBackgroundDrawable(img);
			} else {
				mImageView.setBackground(img);
			}
		}
	}

	/**
	 * For a retained instance the dismiss listener is cleared first, so the dialog being dismissed
	 * while its view is destroyed does not report back to the fragment as a user dismissal.
	 */
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

}
