/*
 * Shows a titled pop-up list of menu entries built from parallel arrays of icon and title resource
 * ids, and passes the tapped position to an MLCFragment listener. The arrays and the title travel
 * in the arguments bundle, while the listener is stored straight in a field by newInstance.
 * onCreateView reads the arguments and fills the adapter, and onResume then sizes the window to
 * fit the entries.
 */
package es.valvavex.mylistacloud.ui.menu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;

/**
 * Pop-Up Menu
 */
public class MenuFragmentDialog extends DialogFragment {

	public static final String TAG = "MenuFragmentDialog";

	private static final String SAVED_ICONS = "mlc_menu_icons";
	private static final String SAVED_TITLES = "mlc_menu_titles";
	private static final String SAVED_TITLE = "mlc_menu_title";

	protected MLCFragment mListener;

	private int[] mTitles;
	private int[] mIcons;
	private int mTitle;

	private MLCMenuAdapter mAdapter;

	/**
	 * mIcons decides how many entries are made, so titles must have at least as many elements as
	 * icons.
	 */
	public static MenuFragmentDialog newInstance(int[] icons, int[] titles, int title, MLCFragment listener) {
		MenuFragmentDialog frag = new MenuFragmentDialog();
		Bundle args = new Bundle();
		args.putIntArray(SAVED_ICONS, icons);
		args.putIntArray(SAVED_TITLES, titles);
		args.putInt(SAVED_TITLE, title);
		frag.setArguments(args);
		frag.mListener=listener;
		return frag;
	}

	/**
	 * mTitles is set only in onCreateView, so the check keeps sizing from running before the
	 * arguments have been read.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (mTitles != null)
			configureDPI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, which happens
		// after this method returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view =  inflater.inflate(R.layout.fragment_menu, container, false);

		mIcons = getArguments().getIntArray(SAVED_ICONS);
		mTitles = getArguments().getIntArray(SAVED_TITLES);
		mTitle = getArguments().getInt(SAVED_TITLE);

		ListView mListView = (ListView) view.findViewById(R.id.menu_list);

		TextView mTextView = (TextView) view.findViewById(R.id.menu_title);
		mTextView.setTypeface(((MLCActivity) getActivity()).getCustomTextTypeface(Typeface.BOLD));
		mTextView.setText(mTitle);

		_initMenu();

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are added in array order, so the position equals the index into the
				// original icon and title arrays.
				mListener.onMenuItemSelected(position);
			}

		});

		mListView.setAdapter(mAdapter);

		return view;
	}

	private void _initMenu(){
		mAdapter = new MLCMenuAdapter(getActivity());
		for(int i=0; i<mIcons.length;i++){
			MLCMenuItem mItem = new MLCMenuItem(mTitles[i],mIcons[i]);
			mAdapter.addItem(mItem);
		}		
	}

	/**
	 * Height is 48 dp per entry, plus one extra 48 dp slot and 80 dp; with five titles that is 6 ×
	 * 48 + 80 = 368 dp, while the width wraps the content.
	 */
	private void configureDPI() {
		int dpi = dpToPx(((mTitles.length+1)*48) + 80);
		Window window = getDialog().getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, dpi);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * This scales by the logical density (dpi divided by 160). At a density of 2, 272 dp becomes
	 * 544 px.
	 */
	public int dpToPx(int dp) 
	{
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		int px = Math.round(dp * displayMetrics.density);       
		return px;
	}
}
