/*
 * Shows a list of History records in a RecyclerView, each row giving two time strings and a
 * distance, and opens HistoryInfoActivity on tap. When delete mode is on, a long press asks for
 * confirmation in an AlertDialog and then runs HistoryData.deleteHistory off the UI thread through
 * AsyncDialog. On success the record leaves the shared list and the whole list redraws. The one
 * dialog is held in a field so that a new long press, or detaching from the RecyclerView, can
 * dismiss it first.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.elriren.client.R;
import com.elriren.client.bean.History;
import com.elriren.client.data.HistoryData;
import com.elriren.client.ui.map.HistoryInfoActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>
		implements View.OnClickListener, View.OnLongClickListener{

	Activity act;
	ArrayList<History> data;

	/**
	 * When true, rows get the long-press delete handler; it is set once in the constructor.
	 */
	boolean del;

	/**
	 * Passed unchanged to HistoryInfoActivity on every tap.
	 */
	private final boolean usBd;

	public HistoryAdapter(Activity a, ArrayList<History> d, boolean e,boolean u) {
		act = a;
		data = d;
		del = e;
		usBd = u;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater lif = LayoutInflater.from(parent.getContext());
		return new ViewHolder(lif.inflate(R.layout.item_history, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		History history = data.get(position);
		holder.mTime.setText(history.createTime);
		holder.mCreateTime.setText(history.activityTime);
		String km = "";
		// Below 1000 the raw value is shown with "m"; from 1000 up it is divided by 1000 and
		// rounded half-up to two decimals, e.g. 1500 gives 1.5 and "1.50km".
		if(history.clientDistance<1000){
			km = history.clientDistance+"m";
		}else{
			BigDecimal b = new BigDecimal(history.clientDistance/1000D);
			km = new DecimalFormat("0.00").format(b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue())+"km";
		}
		holder.mDistance.setText(km);
		// The tag carries the bound record to onClick and onLongClick, so the shared listeners
		// need no position lookup.
		holder.itemView.setTag(history);
		holder.itemView.setOnClickListener(this);
		if(del){
			holder.itemView.setOnLongClickListener(this);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onClick(View v) {
		HistoryInfoActivity.toHistoryInfoActivity(act, (History)v.getTag(),usBd);
	}

	/**
	 * Only one confirmation dialog exists at a time; it is replaced on each long press.
	 */
	AlertDialog mAlertDialog;

	@Override
	public boolean onLongClick(View v) {
		if(mAlertDialog!=null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
		}
		final History history = (History) v.getTag();

		mAlertDialog = new AlertDialog(act,R.string.tab_fav,act.getResources().getString(R.string.delete_tip),R.string.dialog_cancel,R.string.delete,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				new AsyncDialog(act).runAsync(new Callable<Result<Integer>>() {
					@Override
					public Result<Integer> call() throws Exception {
						return HistoryData.deleteHistory(history.id);
					}
				}, new CallBack<Result<Integer>>() {
					@Override
					public void run(final Result<Integer>  respData) {

						if(respData!=null&&respData.isOk()){
							// Removes by object, not by position, so the right record goes even if
							// the list has shifted since the long press.
							data.remove(history);
							notifyDataSetChanged();
							Toast.makeText(act, R.string.delete_ok, Toast.LENGTH_SHORT).show();
						}else if(respData!=null){
							Toast.makeText(act, respData.message, Toast.LENGTH_SHORT).show();
						}
					}
				}, R.string.http_connection);
			}
		});
		mAlertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
		// Returning true consumes the long press, so the tap handler does not also open the detail
		// screen.
		return true;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		if(mAlertDialog!=null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView mCreateTime;
		TextView mTime;
		TextView mDistance;

		public ViewHolder(View itemView) {
			super(itemView);
			mTime = (TextView) itemView.findViewById(R.id.his_time);
			mCreateTime = (TextView) itemView.findViewById(R.id.his_activity_time);
			mDistance = (TextView) itemView.findViewById(R.id.his_distance);
		}
	}
}
