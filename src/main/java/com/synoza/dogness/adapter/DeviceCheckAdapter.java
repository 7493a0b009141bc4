/*
 * Fills one device-check card per DevCheckDTO in a RecyclerView, all from the same item layout.
 * Each card shows the pet's avatar and name, SIM and service status as normal or invalid, power
 * and signal as low, middle or high, and a block of advice lines. Values that need attention are
 * drawn in the red button color and the rest in black. setDevices replaces the list and refreshes
 * the view, while onCreateViewHolder and onBindViewHolder pass straight to createHolder and
 * bindHolder.
 */
package com.synoza.dogness.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.dto.DevCheckDTO;
import com.synoza.dogness.widget.CircleImageView;

import java.util.List;

public class DeviceCheckAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<DevCheckDTO> devices;

    public DeviceCheckAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show only after another
     * refresh.
     */
    public void setDevices(List<DevCheckDTO> devCheckDTOList){
        this.devices = devCheckDTOList;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((DeviceHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        // Until setDevices is called the list is null, and the adapter reports no items.
        return devices != null ? devices.size() : 0;
    }

    /**
     * The view type is ignored because every card uses the same layout. Inflating against the
     * parent without attaching gives the card its layout parameters from the RecyclerView.
     */
    public DeviceHolder createHolder(ViewGroup parent, int viewType){
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dev_check, parent, false);
        return new DeviceHolder(v);
    }

    /**
     * Returns early on a null list, and a null entry leaves the holder's views as they were.
     */
    public void bindHolder(DeviceHolder holder, int position) {
        if(devices == null)
            return;
        DevCheckDTO devCheck = devices.get(position);
        if (devCheck != null) {
            SysApplication.displayImage(devCheck.getAvator(), holder.avatar,
                    R.drawable.dog_default_avatar);
            holder.name.setText(devCheck.getName());
            // 设置检查结果
            if (devCheck.isSIM()) {
                holder.simStatus.setText(context.getString(R.string.check_pet_normal));
                holder.simStatus.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                holder.simStatus.setText(context.getString(R.string.check_pet_invalid));
                holder.simStatus.setTextColor(ContextCompat.getColor(context, R.color.button_red));
            }
            if (devCheck.isServiceEndTime()) {
                holder.serviceStatus.setText(context.getString(R.string.check_pet_normal));
                holder.serviceStatus.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                holder.serviceStatus.setText(context.getString(R.string.check_pet_invalid));
                holder.serviceStatus.setTextColor(ContextCompat.getColor(context, R.color.button_red));
            }
            // A power level of 0 means low and is shown in red, 1 means middle, and any other
            // value, including negatives, shows as high.
            if (devCheck.getPwr() == 0) {
                holder.power.setText(R.string.low);
                holder.power.setTextColor(ContextCompat.getColor(context, R.color.button_red));
            }else if(devCheck.getPwr() == 1){
                holder.power.setText(R.string.middle);
                holder.power.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            else {
                holder.power.setText(R.string.high);
                holder.power.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            // Signal uses the same three-way mapping as power.
            if (devCheck.getSignal() == 0) {
                holder.signal.setText(R.string.low);
                holder.signal.setTextColor(ContextCompat.getColor(context, R.color.button_red));
            }else if(devCheck.getSignal() == 1){
                holder.signal.setText(R.string.middle);
                holder.signal.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            else {
                holder.signal.setText(R.string.high);
                holder.signal.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            // 设置检查建议
            StringBuilder sbAdvise = new StringBuilder();
            if (!devCheck.isSIM()) {
                sbAdvise.append(context.getString(R.string.check_sim_invalid_advise)).append(
                        "\n");
            } else {
                if (!devCheck.isServiceEndTime()) {
                    sbAdvise.append(context.getString(R.string.check_server_invalid_advise))
                            .append("\n");
                } else {
                    if (devCheck.getPwr() == 0) {
                        sbAdvise.append(context.getString(R.string.check_pwr_advise)).append(
                                "\n");
                    }
                    if (devCheck.getSignal() == 0) {
                        sbAdvise.append(context.getString(R.string.check_sig_advise))
                                .append("\n");
                    }
                    sbAdvise.append(context.getString(R.string.check_nomal_advise))
                            .append(
                                    "\n");
                }
            }

            holder.advise.setText(sbAdvise.toString());
        }

    }

    /**
     * Looks up every view of the card once, when the holder is created, so binding only sets
     * values.
     */
    class DeviceHolder extends RecyclerView.ViewHolder {
        public TextView power;
        public TextView signal;
        public CircleImageView avatar;
        public TextView name;
        public TextView simStatus;
        public TextView serviceStatus;
        public TextView advise;
        public DeviceHolder(View itemView) {
            super(itemView);
            power = (TextView) itemView.findViewById(R.id.tv_check_pet_pwr);
            signal = (TextView) itemView.findViewById(R.id.tv_check_pet_signal);
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_item_pet_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_pet_name);
            simStatus = (TextView) itemView.findViewById(R.id.tv_check_pet_sim);
            serviceStatus = (TextView) itemView.findViewById(R.id.tv_check_pet_service);
            advise = (TextView) itemView.findViewById(R.id.tv_check_pet_advise);

        }
    }
}
