/*
 * Lists top-level comments, each row holding its own nested RecyclerView of replies that is driven
 * by a CommentResponseRVAdapter. Data comes in through updateData, which swaps the whole list, or
 * updateSingleData, which appends one comment; both redraw every row. Every row's reply adapter
 * gets the same context and AnswerListener as this adapter. Tapping a comment or one of its
 * replies reports a comment id, a display name and the parent comment's row position to that
 * listener.
 */
package kg.connecteasy.nestandroid.ui.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kg.connecteasy.nestandroid.ExtensionsViewKt;
import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.model.Comments;
import kg.connecteasy.nestandroid.model.ResponseComment;

public class CommentRVAdapter extends RecyclerView.Adapter<CommentRVAdapter.PersonViewHolder> {
    /**
     * Stays null until updateData runs, and getItemCount reports zero in that case. The caller's
     * list is stored as is, not copied.
     */
    ArrayList<Comments> comments;
    AnswerListener listener;
    Context context;
    public CommentRVAdapter(Context context,AnswerListener listener){
        this.context=context;
        this.listener=listener;
    }
    /**
     * Replaces the list and rebinds all visible rows, not just the ones that changed.
     */
    public void updateData(ArrayList<Comments> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Needs updateData to have run first, because comments stays null until then.
     */
    public void updateSingleData(Comments comment) {
        this.comments.add(comment);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView name,comment,time;
        ImageView imageView;
        CommentResponseRVAdapter adapter;
        RecyclerView recyclerView;
        /**
         * Each holder builds its reply list and its reply adapter once. After that, binding only
         * hands new data to that adapter.
         */
        PersonViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            comment=view.findViewById(R.id.comment);
            time=view.findViewById(R.id.time);
            imageView = view.findViewById(R.id.image);
            recyclerView=view.findViewById(R.id.rvComments);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Tells the nested list that its own size does not depend on its adapter's contents.
            recyclerView.setHasFixedSize(true);
            adapter=new CommentResponseRVAdapter(context,listener);
            recyclerView.setAdapter(adapter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it follows the row's current index.
                    // For example, tapping the third row sends comments.get(2)'s id, its owner's
                    // full name and 2.
                    listener.answer(comments.get(getAdapterPosition()).getId(),comments.get(getAdapterPosition()).getOwner().getFull_name(),getAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = null;
        try {
            // attachToRoot is false, so the parent only supplies layout params and the
            // RecyclerView attaches the row itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PersonViewHolder pvh = new PersonViewHolder(view);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder personViewHolder, int i) {
        Comments comment=comments.get(i);
        personViewHolder.name.setText(comment.getOwner().getFull_name());
        personViewHolder.time.setText(ExtensionsViewKt.getDate(comment.getUpdated_at()));
        personViewHolder.comment.setText(comment.getMessage());
        // Passes the row index i along with the comment id, so that reply taps point back to this
        // row. The cast needs getResponses to return an ArrayList at runtime.
        personViewHolder.adapter.updateData((ArrayList<ResponseComment>) comment.getResponses(),comment.getId(),i);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();

    }

}
