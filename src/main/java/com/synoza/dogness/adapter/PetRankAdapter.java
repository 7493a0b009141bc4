/*
 * Lists pets in a step ranking. Pets with status 1 use a layout with a share button, and all
 * others use a plain rank layout. Each row shows the avatar, the step count, a rank number taken
 * from the pet's power value, and the name; ranks 1 to 3 in the plain layout get a medal drawable
 * instead of a number. Subclasses supply onShareClick, which receives the row position when that
 * row's share button is pressed. The two step-gap methods shift a position forward by the number
 * of status-1 pets before indexing the list.
 */
package com.synoza.dogness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.widget.CircleImageView;

import java.util.List;

/**
 * 描述：步数排行适配器
 */
public abstract class PetRankAdapter extends BaseAdapter {
    private List<PetDTO> pets;

    private LayoutInflater inflater;
    private Context context;

    private static final int typeActive = 0;
    private static final int typeMine = 1;

    public PetRankAdapter(Context context, List<PetDTO> mList) {
        this.context = context;
        pets = mList;
        inflater = LayoutInflater.from(context);
    }

    public void setPets(List<PetDTO> data) {
        pets = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getPet(position);
    }

    @Override
    public int getCount() {
        return pets.size();
    }

    public PetDTO getPet(int position) {
        return pets.get(position);
    }

    /**
     * Counts pets with status 0; pets with any other status, including 1, are not counted.
     */
    public int countInactive() {
        int count = 0;
        for (PetDTO petDTO :
                pets) {
            if(petDTO.getPetStatus() == 0)
                count++;
        }

        return count;
    }

    public int countActive() {
        int iCount = 0;
        for (int i = 0; i < pets.size(); i++) {
            if (pets.get(i).getPetStatus() == 1) {
                iCount++;
            }
        }

        return iCount;
    }

    /**
     * Gives the step difference between a ranked pet and the one before it, after shifting the
     * position by the count of status-1 pets. For example, with two status-1 pets, position 3
     * reads entries 4 and 5 and returns the steps of entry 4 minus the steps of entry 5. Position
     * 0 returns 0 without reading the list.
     */
    public int getStepGap(int position) {
        int i;
        if (position == 0)
            i = 0;
        else {
            int iNum = countActive();
            int index = position + iNum;
            i = pets.get(index - 1).getSteps_count() - pets.get(index).getSteps_count();
        }
        return i;
    }

    /**
     * Gives the step difference from the first entry after the status-1 pets to the shifted
     * position. With two status-1 pets and position 3, that is the steps of entry 2 minus the
     * steps of entry 5; position 0 yields 0.
     */
    public int getStepGapFromTop(int position) {
        int iNum = countActive();
        int index = position + iNum;
        return pets.get(iNum).getSteps_count() - pets.get(index).getSteps_count();
    }

    @Override
    public int getItemViewType(int position) {
        return pets.get(position).getPetStatus() == 1 ? typeMine : typeActive;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates a row and stores its holder in the tag only when no view is recycled, then binds the
     * holder in every case. The list only recycles a view of the same type, which keeps the tag
     * cast valid.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final PetDTO item = pets.get(position);
        if (convertView == null) {
            switch (type) {
                case typeActive:
                    convertView = inflater.inflate(R.layout.item_pet_step_rank, null);
                    RankHolder holder = new RankHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case typeMine:
                    convertView = inflater.inflate(R.layout.item_mypet_step_rank, null);
                    MyPetHolder myHolder = new MyPetHolder(convertView);
                    convertView.setTag(myHolder);
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case typeActive:
                RankHolder holder = (RankHolder) convertView.getTag();
                SysApplication.displayImage(item.getAvator(), holder.avatar,
                        R.drawable.dog_default_avatar);
                holder.step.setText(item.getSteps_count() + "");
                // The step color, number text, text size and white background are set on every
                // bind, so a recycled row that showed a medal goes back to a plain number before
                // the rank check below.
                holder.step.setTextColor(context.getResources().getColor(R.color.fance_fill2));
                holder.number.setText("" + item.getPower());
                holder.number.setTextSize(20f);
                holder.number.setBackgroundColor(0xffffffff);
                holder.name.setText(item.getName());
                // A power of 3 or below turns the step count to the track color. Only 1, 2 and 3
                // then hide the number text and show a first, second or third place drawable, so 0
                // or a negative value keeps the number.
                if (item.getPower() <= 3) {
                    holder.step.setTextColor(context.getResources().getColor(R.color.track_color));
                    switch (item.getPower()) {
                        case 1:
                            holder.number.setText("");
                            holder.number.setTextSize(0f);
                            holder.number.setBackgroundResource(R.drawable.step_first);
                            break;
                        case 2:
                            holder.number.setText("");
                            holder.number.setTextSize(0f);
                            holder.number.setBackgroundResource(R.drawable.step_second);
                            break;
                        case 3:
                            holder.number.setText("");
                            holder.number.setTextSize(0f);
                            holder.number.setBackgroundResource(R.drawable.step_third);
                            break;
                    }
                }
                break;
            case typeMine:
                MyPetHolder myHolder = (MyPetHolder) convertView.getTag();
                SysApplication.displayImage(item.getAvator(), myHolder.avatar,
                        R.drawable.dog_default_avatar);
                myHolder.step.setText(item.getSteps_count() + "");
                myHolder.number.setText("" + item.getPower());
                myHolder.name.setText(item.getName());
                // The position goes into the button's tag and the listener reads it back at click
                // time, so a listener set again on a recycled row reports the row that row now
                // shows.
                myHolder.shareButton.setTag(position);
                myHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShareClick((int) view.getTag());
                    }
                });
                break;
        }

        return convertView;
    }

    public abstract void onShareClick(int position);

    /**
     * 描述：该类用于显示宠物的步数排行信息
     */
    class RankHolder {
        TextView number, step, name;
        CircleImageView avatar;

        RankHolder(View view) {
            number = (TextView) view.findViewById(R.id.tv_item_pet_number);
            step = (TextView) view.findViewById(R.id.tv_item_pet_step);
            name = (TextView) view.findViewById(R.id.tv_item_pet_name);
            avatar = (CircleImageView) view.findViewById(R.id.civ_item_pet_avatar);
        }
    }

    /**
     * 描述：该类用于显示我的宠物的步数排行信息
     */
    class MyPetHolder {
        TextView number, step, name;
        CircleImageView avatar;
        ImageButton shareButton;

        MyPetHolder(View view) {
            number = (TextView) view.findViewById(R.id.tv_item_pet_number);
            step = (TextView) view.findViewById(R.id.tv_item_pet_step);
            name = (TextView) view.findViewById(R.id.tv_item_pet_name);
            avatar = (CircleImageView) view.findViewById(R.id.civ_item_pet_avatar);
            shareButton = (ImageButton) view.findViewById(R.id.imgbtn_share);
        }
    }
}
