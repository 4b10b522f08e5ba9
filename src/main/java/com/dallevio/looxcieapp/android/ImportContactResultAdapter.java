/*
 * Binds a list of JSON result objects to list rows, one row per object. Each row shows a
 * completion line, five counts and a message, all read from fixed keys. Rows come from the
 * import_result_row layout and are reused through a ViewHolder kept in the view's tag, so the
 * seven view lookups run only when a row is first inflated.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

//
//   ImportContactResultAdapter
//       import 된 contact 결과의 정보를 보여줌
//
public class ImportContactResultAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's context and used for every row inflation.
	 */
	private LayoutInflater mInflater;
	/**
	 * Stored through setContext from the constructor and handed back by getContext.
	 */
	private Context m_Context;
	/**
	 * Held by reference, not copied, so later changes the caller makes to the list change what the
	 * adapter reports.
	 */
	private ArrayList<JSONObject> resultList;
	
	/**
	 * Caches the row's seven TextViews so a recycled row can be refilled without repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		public TextView cc;
		public TextView cr;
		public TextView nc;
		public TextView dc;
		public TextView nf;
		public TextView df;
		public TextView msg;
	}
	
	public ImportContactResultAdapter(Context ctx, ArrayList<JSONObject> list) {
		mInflater = LayoutInflater.from(ctx);
		this.setContext(ctx);
		resultList = list;
	}
	
	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries before a row are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// With a null parent the layout's root layout parameters are not applied, and the view
			// is not attached here.
			convertView = mInflater.inflate(R.layout.import_result_row, null);
			holder = new ViewHolder();
            holder.cc = (TextView)convertView.findViewById(R.id.cc);
            holder.cr = (TextView)convertView.findViewById(R.id.cr);
            holder.nc = (TextView)convertView.findViewById(R.id.nc);
            holder.dc = (TextView)convertView.findViewById(R.id.dc);
            holder.nf = (TextView)convertView.findViewById(R.id.nf);
            holder.df = (TextView)convertView.findViewById(R.id.df);
            holder.msg = (TextView)convertView.findViewById(R.id.msg);
			convertView.setTag(holder);
		} else {
			// A recycled view always carries the holder set when it was inflated, since both
			// branches go through this adapter.
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every value is read before any text is set, so a missing or non-integer key skips all
		// the setText calls and the row keeps its previous text.
		try {
			JSONObject entry = (JSONObject)resultList.get(position);
            int cc = entry.getInt("CC");
            int cr = entry.getInt("CR");
            int nc = entry.getInt("NC");
            int dc = entry.getInt("DC");
            int nf = entry.getInt("NF");
            int df = entry.getInt("DF");
            String msg = entry.getString("Msg");
            // Only a CC of exactly 0 is shown as success; any other value, negative included, is
            // shown as failed.
            if(cc == 0) {
                holder.cc.setText("Completion : Success");
            } else {
                holder.cc.setText("Completion : Failed");
            }
            holder.cr.setText("Contacts Received  : " + cr);
            holder.nc.setText("New Contacts Added  : " + nc);
            holder.dc.setText("Duplicated Contacts  : " + dc);
            holder.nf.setText("New Friends Added : " + nf);
            holder.df.setText("Duplicated Friends : " + df);
            holder.msg.setText("Msg  : " + msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return convertView;
	}
	
	public void setContext(Context c) {
        m_Context = c;
    }
	
    public Context getContext() {
        return m_Context;
    }

}
