/*
 * Shows contacts in a RecyclerView, each row with a name, a phone number and either a circular
 * photo loaded by Glide or the upper-case first letter of the name. The adapter keeps the caller's
 * list by reference. setContacts swaps that list and redraws every row, and getContacts hands back
 * the list currently held. A tap on a row casts the context to NewConversationActivity and passes
 * it the row's adapter position, so the adapter must be built with that activity as its context.
 */
package com.mimevo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mimevo.datastructure.UserContactObject;
import com.mimevo.fatafatchatpay.NewConversationActivity;

import java.util.ArrayList;

import production.green.rider.R;

public class UserContactAdapter extends RecyclerView.Adapter<UserContactAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, so getItemCount and binding
     * rely on the caller never passing null.
     */
    private ArrayList<UserContactObject> contacts = new ArrayList<>();
    private Context context;

    public UserContactAdapter(Context context, ArrayList<UserContactObject> contacts) {
        this.context = context;
        // Stored by reference, not copied, so later edits to the caller's list show only after a
        // notify call such as the one in setContacts.
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);
    }

    public void setContacts(ArrayList<UserContactObject> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is looked up by the holder's current adapter position rather than the position
        // argument.
        final UserContactObject contact = contacts.get(holder.getAdapterPosition());

        // A null name or phone is written as empty text so that a recycled row never keeps the
        // previous contact's text.
        if (contact.getName() != null) {
            holder.nameText.setText(contact.getName());
        } else {
            holder.nameText.setText("");
        }

        if (contact.getPhone() != null) {
            holder.phoneText.setText(contact.getPhone());
        } else {
            holder.phoneText.setText("");
        }

        // The default user image is treated as no image, so the initial is shown instead
        if (contact.getImage() != null && !contact.getImage().isEmpty() && !contact.getImage().equalsIgnoreCase("http://tablabar.s3.amazonaws.com/brand_images/user.png")) {
            // The initial and the photo share one spot, so exactly one of the two is made visible
            // for each row.
            holder.initialText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.placeholder_img))
                    .centerCrop();

            // The image is loaded as a bitmap so that setResource receives a raw Bitmap it can
            // wrap in a circular drawable.
            Glide.with(context).asBitmap()
                    .apply(requestOptions)
                    .load(contact.getImage())
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overriding setResource replaces the target's default square display
                            // with a circular drawable built from the same bitmap.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.initialText.setVisibility(View.VISIBLE);
            // The initial is the first character upper-cased, so a name such as "ravi" shows "R".
            // An empty or null name shows no letter.
            if (contact.getName() != null && !contact.getName().isEmpty()) {
                holder.initialText.setText(contact.getName().substring(0, 1).toUpperCase());
            } else {
                holder.initialText.setText("");
            }
            // Clearing cancels any pending Glide load on this recycled ImageView, so an earlier
            // contact's photo cannot arrive later and replace the cleared image.
            Glide.with(context)
                    .clear(holder.imageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View v = inflater.inflate(R.layout.list_item_connections, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView phoneText, nameText, initialText;
        ImageView imageView;
        RelativeLayout containerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            phoneText = (TextView) itemView.findViewById(R.id.tvPersonPhone);
            nameText = (TextView) itemView.findViewById(R.id.tvPersonName);
            initialText = (TextView) itemView.findViewById(R.id.tvPersonInitial);
            imageView = (ImageView) itemView.findViewById(R.id.ivPersonImage);

            containerLayout = (RelativeLayout) itemView.findViewById(R.id.rlMainContainer);
            // The listener is set once per holder and reads getAdapterPosition at click time, so
            // it reports the row's current position even after the holder is rebound.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewConversationActivity) context).onContactSelected(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Returns the list the adapter currently renders, so index positions match those passed to
     * onContactSelected.
     */
    public ArrayList<UserContactObject> getContacts() {
        return contacts;
    }
}
