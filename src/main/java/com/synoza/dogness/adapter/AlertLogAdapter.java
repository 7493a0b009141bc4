/*
 * Shows a list of alert records, drawing each entry whose content is empty as a date header row
 * and every other entry as a time-and-content row. The adapter reports two view types, so the list
 * only hands back a recycled view of the same kind. Each inflated row keeps its holder in the view
 * tag. getView either builds the row and its holder or reuses the tagged holder, then fills the
 * text from the record's alert time and content.
 */
package com.synoza.dogness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.dto.AlertDTO;
import com.synoza.dogness.util2.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述：用于显示报警记录，无内容的条目显示为日期行
 */
public class AlertLogAdapter extends BaseAdapter{
	private List<AlertDTO> alerts;//报警记录列表
	private LayoutInflater inflater;//转换器工厂
	private Context context;

    /**
     * Both formats read the alert time as epoch milliseconds: an alert at 8:05 in the morning
     * shows as 08:05 in an alert row, while a date row shows its day as yyyy-MM-dd.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The two type values must stay 0 and 1, because the list expects every view type to be below
     * getViewTypeCount, which returns 2.
     */
    private static final int typeDate = 0;
    private static final int typeAlert = 1;

    public AlertLogAdapter(Context context, List<AlertDTO> mList) {
        this.context = context;
		this.alerts = mList;
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
    public int getCount() {
    	return alerts.size();
    }

	@Override
    public Object getItem(int position) {
    	return alerts.get(position);
    }

	/**
	 * Chooses the row kind from the content alone: an entry whose content equals the empty string
	 * becomes a date header, and anything else becomes an alert row.
	 */
	@Override
    public int getItemViewType(int position) {
        return alerts.get(position).getAlertContent().equals("") ? typeDate : typeAlert;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

		@Override
    public long getItemId(int position) {
    	return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        AlertDTO item = alerts.get(position);
        if (convertView == null) {
            switch (type) {
                case typeDate:
					convertView = inflater.inflate(R.layout.item_date, null);
                    DateHolder dateHolder = new DateHolder(convertView);
                    // A date row shows the formatted day, then two spaces, then the text
                    // DateUtil.formatDate gives for the same time.
                    dateHolder.date.setText(dateFormat.format(item.getAlertTime()) + "  " + DateUtil.formatDate(new Date(item.getAlertTime()), context));
					convertView.setTag(dateHolder);
					break;
                case typeAlert:
					convertView = inflater.inflate(R.layout.item_alert_log, null);
                    AlertLogHolder alertLogHolder = new AlertLogHolder(convertView);
                    alertLogHolder.time.setText(timeFormat.format(item.getAlertTime()));
                    alertLogHolder.content.setText(item.getAlertContent());
					convertView.setTag(alertLogHolder);
					break;
                default:
                    break;
            }
        } else{
            switch (type) {
                case typeDate:
                    DateHolder dateHolder = (DateHolder) convertView.getTag();
                    dateHolder.date.setText(dateFormat.format(item.getAlertTime()) + "  " + DateUtil.formatDate(new Date(item.getAlertTime()), context));
                    break;
                case typeAlert:
                    AlertLogHolder alertLogHolder = (AlertLogHolder) convertView.getTag();
                    alertLogHolder.time.setText(timeFormat.format(item.getAlertTime()));
                    alertLogHolder.content.setText(item.getAlertContent());
                    break;
                default:
                    break;
            }
        }
    	return convertView;
    }
	
	class AlertLogHolder {
		TextView time;//报警时间
		TextView content;//报警内容
		AlertLogHolder(View view){
			time = (TextView) view.findViewById(R.id.alert_time);
			content = (TextView) view.findViewById(R.id.alert_content);
		}
	}

    class DateHolder {
        TextView date;

        DateHolder(View view){
            date = (TextView) view.findViewById(R.id.tv_track_date);
        }
    }
}
