/*
 * Adapter for a fixed strip of ten image slots. Slots below images.size() show that image, loaded
 * by Glide from a URL or a local file, with a 1-based number; the remaining slots show a
 * placeholder. Only the last slot, position 9, shows the add control, and it turns grey once nine
 * images exist. Tapping a filled slot calls listener.redactor, and tapping the add control calls
 * listener.newImage only while fewer than nine images exist.
 */
package kg.connecteasy.nestandroid.ui.add_advert;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import kg.connecteasy.nestandroid.R;

public class ImageRVAdapter extends RecyclerView.Adapter<ImageRVAdapter.PersonViewHolder> {
    /**
     * Starts as an empty list; updateData replaces it with the caller's list.
     */
    ArrayList<String> images;
    ImageListener listener;
    Context context;

    public ImageRVAdapter(Context context, ImageListener listener) {
        this.listener = listener;
        this.context = context;
        images = new ArrayList<>();
    }

    public void updateData(ArrayList<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        if (images != null) {
            // Example: with 3 images, positions 0-2 show images numbered 1-3 and positions 3-9
            // show the placeholder with no number.
            if (position < images.size()) {
                String image = images.get(position);
                Log.e("Image", image);

                final RoundedCornersTransformation transformation = new RoundedCornersTransformation(5, 0);
                Log.e("Path Adapter", image);
                // Remote images are loaded by URL, local ones from the file path
                Glide.with(context).load(image.contains("http")? Uri.parse(Uri.decode(image)) :Uri.fromFile(new File(image)))
                        .into(holder.imageView);

                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(position + 1));
            } else {
                holder.imageView.setImageResource(R.drawable.add_image_background);
                holder.count.setVisibility(View.GONE);
            }
            // Position 9 is the only cell with the add control; with exactly nine images it is
            // drawn grey, which matches the click guard refusing newImage at nine.
            if (position == 9) {
                if (images.size() == 9) {
                    holder.addImage.setImageResource(R.drawable.plus_gray);
                } else {
                    holder.addImage.setImageResource(R.drawable.plus);
                }
                holder.relativeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayout.setVisibility(View.GONE);
            }
        } else {
            // With a null list, only the add-control visibility at position 9 is set here.
            if (position == 9) {
                holder.relativeLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Always ten cells, however many images exist.
        return 10;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView count;
        RelativeLayout relativeLayout;
        ImageView addImage,imageView;

        PersonViewHolder(View itemView) {
            super(itemView);
            count = (TextView) itemView.findViewById(R.id.text1);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.add_layout);
            addImage = (ImageView) itemView.findViewById(R.id.add_image_btn);
            imageView = (ImageView) itemView.findViewById(R.id.image1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only slots holding an image open the editor; placeholder taps do nothing.
                    if(getAdapterPosition()<images.size())listener.redactor(getAdapterPosition());
                }
            });
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding stops at nine images, and the add button's own position is passed on.
                    if(images.size()<9)listener.newImage(getAdapterPosition());
                }
            });
        }
    }
}
