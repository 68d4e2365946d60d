/*
 * Supplies list rows for a set of App entries, each row showing the title, the size followed by "
 * MB", and the icon. The adapter keeps its own list, filled from the constructor argument; agregar
 * and eliminar change only that list and then call notifyDataSetChanged so the list view redraws.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.ralrobex.cleaner.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.cleaner.R;
import com.ralrobex.cleaner.model.App;

import java.util.ArrayList;

public class AppsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<App>data = new ArrayList<>();

    private LayoutInflater inflater = null;
    public Resources res;
    private App tempValues = null;
    private Typeface typeface;

    public AppsAdapter(Activity a, ArrayList<App> d, Resources resLocal) {

        activity = a;
        // The caller's entries are copied into this adapter's own list, so later changes to the
        // caller's list do not show up here.
        data.addAll(d);
        res = resLocal;

        inflater = ( LayoutInflater )activity.
                getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the App; buscar is what returns the App at a position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
     */
    public App buscar(int posicion){
        return (data.get(posicion));
    }

    public void agregar(App app){
        // New apps go in at index 0 and the others shift down by one; for example, after adding to
        // a list of 3, the old first app is at position 1.
        data.add(0,app);
        notifyDataSetChanged();
    }

    public long eliminar(int posicion){
        // The size is read before removal and returned, in the same units that getView labels as
        // MB.
        App appDelete = this.buscar(posicion);
        long sizeApp  = appDelete.getSize();
        data.remove(posicion);
        notifyDataSetChanged();
        return sizeApp;
    }

    public static class ViewHolder{

        public TextView LblTitulo;
        public TextView appPackage;
        public ImageView image;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its child views looked up only when there is no recycled view;
        // a recycled row gets its ViewHolder back from the tag.
        if(convertView==null){

            vi = inflater.inflate(R.layout.list_item, null);

            holder = new ViewHolder();
            holder.LblTitulo=(TextView)vi.findViewById(R.id.LblTitulo);
            holder.appPackage=(TextView)vi.findViewById(R.id.appPackage);
            holder.image=(ImageView)vi.findViewById(R.id.imageView);


            vi.setTag( holder );
        }
        else
            holder=(ViewHolder)vi.getTag();

        tempValues = data.get(position);



        // The font is loaded from the assets again every time a row is bound.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
                //configurando letras
        holder.LblTitulo.setTypeface(typeface);
        holder.appPackage.setTypeface(typeface);


        holder.LblTitulo.setText(tempValues.getTitle());

        // The raw long is shown with " MB" added and no unit conversion, so 12 becomes "12 MB".
        holder.appPackage.setText(String.valueOf(tempValues.getSize())+" MB");
        holder.image.setImageDrawable(tempValues.getIcon());

        return vi;
    }
}
