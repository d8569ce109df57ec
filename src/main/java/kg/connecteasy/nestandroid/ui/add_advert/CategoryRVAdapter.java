/*
 * RecyclerView adapter that shows Category2Level titles. Tapping a row hands the listener an
 * Intent for AddSubCategoryActivity that carries the tapped category's id under the "id" extra.
 * The list is null until updateData supplies it. The listener, not the adapter, decides how the
 * activity is started.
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
import kg.connecteasy.nestandroid.model.Category2Level;

public class CategoryRVAdapter extends RecyclerView.Adapter<CategoryRVAdapter.PersonViewHolder>{
  ArrayList<Category2Level> categories;
  StartActivityListener listener;
  Context context;

  public CategoryRVAdapter(Context context,StartActivityListener listener){
    this.listener = listener;
    this.context =context;
  }

  /**
   * Keeps the caller's list reference and redraws all rows.
   */
  public void updateData(ArrayList<Category2Level> categories){
    this.categories = categories;
    notifyDataSetChanged();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView){
    super.onAttachedToRecyclerView(recyclerView);
  }
  @Override
  public PersonViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
    View view = null;
    try {
      view = LayoutInflater.from(parent.getContext ()).inflate(R.layout.add_category_item,parent,false);
    }catch(Exception e){
      e.printStackTrace ();
    }
    return new PersonViewHolder(view);
  }

  @Override
  public void onBindViewHolder(PersonViewHolder holder,int position){
    Category2Level category2Level = categories.get(position);
    holder.title.setText (category2Level.getTitle());
  }

  @Override
  public int getItemCount(){
    // A null list counts as empty, so the adapter can be attached before updateData is called.
    return categories == null?0:categories.size();
  }
  public class PersonViewHolder extends RecyclerView.ViewHolder{
    TextView title;

    PersonViewHolder(View itemView){
      super(itemView);
      title = (TextView)itemView.findViewById(R.id.title);
      // The category is looked up at click time through getAdapterPosition, so the id follows the
      // row's current position after data changes.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.start(new Intent(context, AddSubCategoryActivity.class).putExtra("id",categories.get(getAdapterPosition()).getId()));
        }
      });
    }
  }
}
