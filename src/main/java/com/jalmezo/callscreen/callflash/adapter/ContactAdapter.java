/*
 * Binds PersonaliseContact items into rows grouped by sort letter, each with an avatar, name,
 * number and checkbox, and tracks which contacts the user picks. Selection state lives in two
 * places that changeStatus keeps in step: the isselect flag on each contact and the public
 * mSelectList. After each toggle the list is handed to the listener. Rows come from the base
 * adapter's datas field. A letter header shows only where the letter changes from the previous
 * row, so the list should be sorted with equal letters together.
 */
package com.jalmezo.callscreen.callflash.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class ContactAdapter extends BaseRecyleAdapter<PersonaliseContact> {
    private Context mContext;
    private Activity activity;
    private Typeface mTypeReg;
    /**
     * Only changeStatus adds or removes entries, in click order. A contact whose isselect was
     * already true when the data was set shows as checked but is absent here until it is toggled.
     */
    public List<PersonaliseContact> mSelectList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ContactAdapter(Context context) {
        super(context);
        this.mContext = context;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;
        // Loaded once and shared by every ViewHolder for the name and number text.
        mTypeReg = TypeFaceUtil.getRobotoRegular();
    }

    public interface OnItemClickListener{
        /**
         * Receives mSelectList itself, not a copy, so later toggles change the list a listener
         * kept.
         */
        void onItemClick(View view, int position, List<PersonaliseContact> listSelect);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolder){
            final ViewHolder viewHolder = (ViewHolder)holder;
            PersonaliseContact mContent = datas.get(position);
            String sortLetters = mContent.getSortLetters();

            // show the letter header only for the first contact of each letter group
            if (position == 0) {
                viewHolder.mLetterText.setVisibility(View.VISIBLE);
            } else {
                PersonaliseContact previous = datas.get(position - 1);
                if (previous.getSortLetters().equals(sortLetters)) {
                    // INVISIBLE keeps the header's space in the layout, unlike GONE. For letters
                    // A, A, B, rows 0 and 2 show their letter and row 1 keeps a blank slot.
                    viewHolder.mLetterText.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.mLetterText.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.mLetterText.setText(mContent.getSortLetters());
            // The number, prefixed with "contacts:", is the key GlideUtil gets for the avatar.
            GlideUtil.loadContactsIcon(activity, "contacts:" + mContent.getNumber(), viewHolder.mHead);
            viewHolder.mNameText.setText(mContent.getName());
            // A null or empty number hides the second line with GONE, so the row collapses to the
            // name.
            if (    (mContent.getNumber() == null)
                    || ( "".equals(mContent.getNumber()) ) ){
                viewHolder.mThemeText.setVisibility(View.GONE);
            }else{
                viewHolder.mThemeText.setVisibility(View.VISIBLE);
                viewHolder.mThemeText.setText(mContent.getNumber());
            }
            // Both states are set because holders are recycled; setting only true would leave a
            // stale check on a reused row.
            if (mContent.isselect){
                viewHolder.mCheckbox.setChecked(true);
            }else {
                viewHolder.mCheckbox.setChecked(false);
            }

            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, viewHolder, position);
                }
            });
            // A click on the checkbox has already flipped it before this listener runs, and
            // changeStatus then sets it explicitly to match the contact's flag.
            viewHolder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, viewHolder, position);
                }
            });
        }
    }

    /**
     * Flips the contact's isselect flag, sets the checkbox to match, and adds the contact to
     * mSelectList or removes the first entry equal to it. It then notifies the listener, if one is
     * set.
     */
    private void changeStatus(View v, ViewHolder viewHolder, int position) {
        PersonaliseContact mContent = datas.get(position);

        if (!mContent.isselect) {
            mContent.isselect = true;
            viewHolder.mCheckbox.setChecked(true);
            mSelectList.add(mContent);
        } else {
            mContent.isselect = false;
            viewHolder.mCheckbox.setChecked(false);
            mSelectList.remove(mContent);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, position, mSelectList);
        }
    }

    /**
     * An inner class because it reads the adapter's mTypeReg when it is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout mLayout;
        private TextView mLetterText;
        private CircleImageView mHead;
        private TextView mNameText;
        private TextView mThemeText;
        private AppCompatCheckBox mCheckbox;

        public ViewHolder(View itemView) {
            super(itemView);

            mLayout = itemView.findViewById(R.id.fl_item);
            mLetterText = itemView.findViewById(R.id.tv_letter);
            mHead = itemView.findViewById(R.id.iv_head);
            mNameText = itemView.findViewById(R.id.tv_name);
            mThemeText = itemView.findViewById(R.id.tv_theme);
            mCheckbox = itemView.findViewById(R.id.iv_checkbox);
            // The letter header uses the regular Roboto face in bold, while name and number use it
            // plain.
            mLetterText.setTypeface(TypeFaceUtil.getRobotoRegular(), Typeface.BOLD);
            mNameText.setTypeface(mTypeReg);
            mThemeText.setTypeface(mTypeReg);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes layout params from the parent but leaves
        // attaching to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Passing null turns the selection callback off, since changeStatus checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }
}
