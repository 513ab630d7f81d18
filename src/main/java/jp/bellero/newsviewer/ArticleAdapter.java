/*
 * Binds Article objects to list rows for the InflatingAdapter base: newView inflates a row and
 * stores a ViewHolder in its tag, and bindView reads that tag back, so a row must pass through
 * newView before bindView. Each row shows the title, the author tinted with the article's color, a
 * formatted date and a Picasso-loaded image. Its background shows whether AppUtils.isExpired
 * judges the article date expired.
 */
package jp.bellero.newsviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.bellero.impressviewer.R;
import jp.bellero.newsviewer.data.Article;
import jp.bellero.tools.AppUtils;
import jp.bellero.tools.InflatingAdapter;

public class ArticleAdapter extends InflatingAdapter<Article> {
    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    private static class ViewHolder {
        private final View rootView;
        private final TextView titleView;
        private final TextView dateView;
        private final TextView authorView;
        private final ImageView imageView;

        ViewHolder(View itemView) {
            rootView = itemView.findViewById(R.id.itemRootView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            authorView = (TextView) itemView.findViewById(R.id.authorTextView);
            dateView = (TextView) itemView.findViewById(R.id.dateTextView);
        }
    }

    public ArticleAdapter(Context context, List<Article> objects) {
        super(context, objects);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.list_item_impress, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(Article article, int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.titleView.setText(article.title);
        holder.authorView.setText(article.author);
        // Color.parseColor throws IllegalArgumentException when article.color is not a parsable
        // color string.
        holder.authorView.setTextColor(Color.parseColor(article.color));
        holder.dateView.setText(AppUtils.formatTimestamp(getContext(), article.date));

        // The loading drawable shows until the download finishes, and load_failed replaces it on
        // error.
        Picasso.get()
               .load(article.imageUrl)
               .placeholder(R.drawable.loading)
               .error(R.drawable.load_failed)
               .into(holder.imageView);

        // Rows whose date is not expired under this fixed threshold get the normal background;
        // expired rows get the disabled color.
        if (!AppUtils.isExpired(article.date, 25920000L)) {
            holder.rootView.setBackgroundColor(AppUtils.getColor(getContext(), R.color.background));
        } else {
            holder.rootView.setBackgroundColor(AppUtils.getColor(getContext(), R.color.background_disable));
        }
    }
}
