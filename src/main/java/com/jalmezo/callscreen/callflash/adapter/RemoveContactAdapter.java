/*
 * Backs a RecyclerView list of contacts that the user can mark for removal. Each row shows a
 * letter header only on the first contact of its letter, an avatar loaded through GlideUtil, the
 * name, an optional theme name and a checkbox. The isSelect mode, switched by showOrHideCheckBox,
 * decides whether checkboxes show and rows accept clicks. A click toggles the contact's isselect
 * flag, adds it to or removes it from mSelectList, and reports that list to the registered
 * listener. Headers fall at group starts only when datas is ordered by sort letter, since the
 * lookup returns the first match.
 */
package com.jalmezo.callscreen.callflash.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.adapter.baseadapter.BaseRecyleAdapter;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.utils.GlideUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RemoveContactAdapter extends BaseRecyleAdapter<PersonaliseContact> implements SectionIndexer {

    /**
     * Contacts selected by row clicks, in click order; the same list instance goes to the listener
     * on every toggle, so a kept reference sees later changes.
     */
    public  List<PersonaliseContact> mSelectList  = new ArrayList<>();


    private OnItemClickListener mOnItemClickListener;

    public final int CHECKBOXSHOW = 0;
    public final int CHECKBOXHIDE = CHECKBOXSHOW + 1;

    /**
     * Read on every bind, so change it through showOrHideCheckBox, which also rebinds the rows.
     */
    public int isSelect = CHECKBOXHIDE; //0表示checkbox显示状态,1表示checkbox隐藏状态
    private Activity mActivity;
    private Context mContext;
    private Typeface mTypeReg;

    public RemoveContactAdapter(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException unless the context is an Activity; mActivity is what
        // avatar loading receives.
        mActivity = (Activity) context;
        mTypeReg = TypeFaceUtil.getRobotoRegular();
    }

    // 切换联系人的选中状态
    private void changeStatus(final View v, ViewHolder viewHolder, int position) {
        // The flag, the checkbox and mSelectList are updated in step on each click, before the
        // listener hears of it.
        PersonaliseContact contact = datas.get(position);
        if (!contact.isselect) {
            contact.isselect = true;
            viewHolder.mCheckbox.setChecked(true);
            mSelectList.add(contact);
        } else {
            contact.isselect = false;
            viewHolder.mCheckbox.setChecked(false);
            mSelectList.remove(contact);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v,position,mSelectList);
        }

    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0;i< datas.size();i++){
            // Compares the upper-cased first sort letter with the section as a char code, so
            // section 65 matches letters starting with 'A' or 'a'; gives the first such index, or
            // -1 when there is none.
            if (datas.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the raw char code of the first sort letter, not upper-cased.
        return datas.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final PersonaliseContact contact = datas.get(position);
            // With sort letters A, A, B: position 1 gives section 65, whose first index is 0, so
            // its header is hidden; position 2 gives 66 with first index 2, so B's header shows.
            if (position == getPositionForSection(getSectionForPosition(position))) {
                viewHolder.mLetterText.setVisibility(View.VISIBLE);
                viewHolder.mLetterText.setText(contact.getSortLetters());
            } else {
                // INVISIBLE rather than GONE keeps the header's space, so names line up across
                // rows.
                viewHolder.mLetterText.setVisibility(View.INVISIBLE);
            }
            viewHolder.mLetterText.setText(contact.getSortLetters());
            GlideUtil.loadContactsIcon(mActivity, "contacts:" + contact.getNumber(), viewHolder.mHead);
            viewHolder.mNameText.setText(contact.getName());
            // The theme line is shown only for a non-null, non-empty theme name; GONE collapses
            // its space otherwise.
            if (contact.getThemtname() !=null && !"".equals(contact.getThemtname())){
                viewHolder.mThemeText.setVisibility(View.VISIBLE);
                viewHolder.mThemeText.setText(contact.getThemtname());
            }else {
                viewHolder.mThemeText.setVisibility(View.GONE);
            }

            switch (isSelect) {
                case CHECKBOXSHOW:
                    viewHolder.mCheckbox.setVisibility(View.VISIBLE);
                    viewHolder.mLayout.setEnabled(true);
                    break;
                case CHECKBOXHIDE:
                    viewHolder.mCheckbox.setVisibility(View.INVISIBLE);
                    viewHolder.mLayout.setEnabled(false);
                    if (contact.isselect) {

                        // Hiding checkboxes clears the flag of each row as it is bound, so showing
                        // them again starts unchecked.
                        contact.isselect  = false;
                    }
                    break;
            }
            // Set explicitly both ways because a recycled holder still carries the previous row's
            // checkbox state.
            if (contact.isselect) {

                viewHolder.mCheckbox.setChecked(true);
            } else {

                viewHolder.mCheckbox.setChecked(false);
            }

            // A fresh listener replaces the recycled one on each bind; a disabled layout does not
            // fire it, so clicks only toggle in CHECKBOXSHOW mode.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v,viewHolder,position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_remove_contact_layout, parent, false);
        return new ViewHolder(view);
    }
    /**
     * Inner, not static, so it can read the adapter's mTypeReg when setting fonts.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mLayout;
        private TextView mLetterText;
        private CircleImageView mHead;
        private TextView mNameText;
        private TextView mThemeText;
        private AppCompatCheckBox mCheckbox;
        public ViewHolder(View itemView) {
            super(itemView);
            mLayout = (FrameLayout) itemView.findViewById(R.id.fl_item);
            mLetterText = (TextView) itemView.findViewById(R.id.tv_letter);
            mHead = (CircleImageView) itemView.findViewById(R.id.iv_head);
            mNameText = (TextView) itemView.findViewById(R.id.tv_name);
            mThemeText = (TextView) itemView.findViewById(R.id.tv_theme);
            mCheckbox = (AppCompatCheckBox) itemView.findViewById(R.id.iv_checkbox);
            mLetterText.setTypeface(TypeFaceUtil.getRobotoRegular(),Typeface.BOLD);
            mNameText.setTypeface(mTypeReg);
            mThemeText.setTypeface(mTypeReg);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void showOrHideCheckBox(int isShowOrHide) {
        // notifyDataSetChanged rebinds every visible row so the new mode reaches all checkboxes
        // and click states.
        isSelect = isShowOrHide;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked view, its position and the adapter's live mSelectList after the
         * toggle.
         */
        void onItemClick(View view, int position,  List<PersonaliseContact> mSelectList);
    }
}
