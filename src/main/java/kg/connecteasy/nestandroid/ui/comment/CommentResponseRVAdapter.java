/*
 * Shows the replies of one comment inside that comment's row, using the same comment_item layout
 * as the top-level list. CommentRVAdapter calls updateData each time it binds a row, passing the
 * replies, the parent comment's id and the parent's row index, and these are kept in fields. A tap
 * reports the tapped reply author's name together with the parent's id and position. A name taken
 * from a reply can therefore go to the listener alongside the parent comment's identity.
 */
package kg.connecteasy.nestandroid.ui.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kg.connecteasy.nestandroid.ExtensionsViewKt;
import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.model.ResponseComment;

public class CommentResponseRVAdapter extends RecyclerView.Adapter<CommentResponseRVAdapter.PersonViewHolder> {
    private ArrayList<ResponseComment> responses;
    /**
     * commentId and position hold 0 until updateData runs. Because holders are reused, they always
     * describe the comment that was bound most recently.
     */
    private int commentId;
    private int position;
    private AnswerListener listener;
    private Context context;
    public CommentResponseRVAdapter(Context context,AnswerListener listener){
        this.listener=listener;
        this.context=context;
    }
    /**
     * Replacing the data and calling notifyDataSetChanged redraws every reply. A null list shows
     * no rows.
     */
    public void updateData(ArrayList<ResponseComment> responses,int commentId,int position) {
        this.responses = responses;
        this.commentId=commentId;
        this.position=position;
        notifyDataSetChanged();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView name,comment,time;
        ImageView imageView;

        /**
         * This holder never sets an adapter on the layout's rvComments list, so replies nest only
         * one level deep.
         */
        PersonViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            time=view.findViewById(R.id.time);
            comment=view.findViewById(R.id.comment);
            imageView = view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A reply is answered under the parent comment's id and list position
                    listener.answer(commentId,responses.get(getAdapterPosition()).getOwner().getFull_name(),position);
                }
            });
        }
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = null;
        try {
            // Uses the same row layout as top-level comments, so a reply looks like a comment.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PersonViewHolder pvh = new PersonViewHolder(view);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder personViewHolder, int i) {
        // Fills the reply's author name, formatted update time and message in the same way as the
        // parent list.
        ResponseComment comments=responses.get(i);
        personViewHolder.name.setText(comments.getOwner().getFull_name());
        personViewHolder.time.setText(ExtensionsViewKt.getDate(comments.getUpdated_at()));
        personViewHolder.comment.setText(comments.getMessage());
    }

    @Override
    public int getItemCount() {
        // Returns zero while no replies are set, so an empty or unbound list draws nothing.
        return responses == null ? 0 : responses.size();
    }

}
