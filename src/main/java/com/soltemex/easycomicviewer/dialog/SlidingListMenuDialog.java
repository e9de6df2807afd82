/*
 * Dialog on top of SlidingBaseDialog that lists menu entries from an int[][] in a ListView. Each
 * row holds a menu id, an icon drawable resource and a name string resource. The title is chosen
 * by menuType. Tapping a row hands the row's menu id, not its position, to the caller's
 * OnItemClickListener. The dialog then closes unless the listener has started finishing the
 * hosting activity.
 */
package com.soltemex.easycomicviewer.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltemex.easycomicviewer.Define;
import com.soltemex.easycomicviewer.R;

public class SlidingListMenuDialog extends SlidingBaseDialog implements OnItemClickListener
{

	private Context context;
	private int menuType;
	private OnItemClickListener onClickListener;

	/**
	 * Each row must hold at least three ints, {menu id, icon drawable resource, name string
	 * resource}; the array is used as given and not copied.
	 */
	int[][] mMenuList;

	public SlidingListMenuDialog(Context context, int menuType, int[][] list, OnItemClickListener listener)
	{
		super(context);
		this.context = context;
		this.menuType = menuType;
		this.onClickListener = listener;
		this.mMenuList = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_menu_list);
		setDialogWidth();

		DriverCodeAdapter driverCodeAdapter = new DriverCodeAdapter();
		ListView listView = (ListView) findViewById(R.id.listview_menu);
		listView.setAdapter(driverCodeAdapter);
		listView.setOnItemClickListener(this);

		TextView tv = (TextView) findViewById(R.id.menu_title);
		// MENU_TYPE_TXT shows the text viewer menu title; any other type shows the comic viewer
		// menu title.
		if (menuType == Define.MENU_TYPE_TXT)
		{
			tv.setText("텍스트뷰어 메뉴");
		} else
		{
			tv.setText("코믹뷰어 메뉴");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position argument is replaced by the row's id. For example, tapping row 2 of
		// {{5,a,b},{6,c,d},{9,e,f}} passes 9 to the listener, with id 0 from getItemId.
		onClickListener.onItemClick(parent, view, mMenuList[position][0], id);
		// If the listener finished the activity, dismiss is skipped and the dialog goes away with
		// its window.
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		dismiss();
	}

	class DriverCodeAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// One list row per menu entry; an empty array shows an empty list.
			return mMenuList.length;
		}

		@Override
		public Object getItem(int position)
		{
			return mMenuList[position];
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so listeners must use the menu id passed as position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			AreaCodeViewHolder holder;
			// New row views are inflated with a holder in their tag; recycled views reuse that
			// holder instead of calling findViewById again.
			if (convertView == null)
			{
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.dialog_menu_list_item, null);

				holder = new AreaCodeViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
				holder.textName = (TextView) convertView.findViewById(R.id.tv_menu_name);
				convertView.setTag(holder);
			} else
			{
				holder = (AreaCodeViewHolder) convertView.getTag();
			}

			holder.menuIcon.setImageResource(mMenuList[position][1]);
			// The int is passed to setText(int), so it is read as a string resource id, not shown
			// as a number.
			holder.textName.setText(mMenuList[position][2]);

			return convertView;
		}

		class AreaCodeViewHolder
		{
			ImageView menuIcon;
			TextView textName;
		}
	}
}
