/*
 * RecyclerView adapter that lists Category3Level titles using the same row layout as
 * CategoryRVAdapter. Tapping a row builds an Intent for AddAdActivity with that category's id
 * under the "id" extra and passes it to the StartActivityListener instead of starting it here.
 * Data arrives through updateData and is null until then.
 */
package kg.connecteasy.nestandroid.ui.add_advert;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.model.Category3Level;

public class SubCategoryRVAdapter extends RecyclerView.Adapter<SubCategoryRVAdapter.PersonViewHolder> {
    ArrayList<Category3Level> categories;
    StartActivityListener listener;
    Context context;

    public SubCategoryRVAdapter(Context context, StartActivityListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void updateData(ArrayList<Category3Level> categories) {
        this.categories = categories;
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_category_item, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        Category3Level category3Level = categories.get(position);
        holder.title.setText(category3Level.getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, so onBindViewHolder is never called while the list is null.
        return categories == null ? 0 : categories.size();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        PersonViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // The position is read when the row is clicked, not when it is bound, so a recycled
            // holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddAdActivity.class);
                    intent.putExtra("id", categories.get(getAdapterPosition()).getId());
                    listener.start(intent);
                }
            });
        }
    }
}
