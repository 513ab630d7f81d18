/*
 * Base list adapter that splits row creation from binding. getView is final: it inflates a row
 * through newView only when no recycled view is offered, and it calls bindView on every call.
 * Subclasses supply both abstract methods, and the shared LayoutInflater comes from the
 * construction context.
 */
package jp.bellero.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class InflatingAdapter <T> extends ArrayAdapter<T>
{
    private LayoutInflater inflater;
    public InflatingAdapter(Context context, List<T> items)
    {
        // Resource id 0 is passed because getView never uses ArrayAdapter's own inflation.
        super(context, 0, items);
        initInflater(context);
    }

    private void initInflater(Context context)
    {
        this.inflater = LayoutInflater.from(context);
    }

    // 表示するViewを作成する。
    public abstract View newView(LayoutInflater inflater, int position, ViewGroup parent);

    // 表示するViewにデータをバインドする。
    public abstract void bindView(T item, int position, View view);

    // 以下の実装は変更しない。
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            view = newView(inflater, position, parent);
            if (view == null)
                throw new IllegalStateException("newView result must not be null.");
        }

        T item = getItem(position);
        // Runs for recycled views too, so bindView must set every field the row shows.
        bindView(item, position, view);
        return view;
    }
}
