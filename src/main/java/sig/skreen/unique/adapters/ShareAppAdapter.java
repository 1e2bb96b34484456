package sig.skreen.unique.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sig.skreen.unique.R;

/**
 * ListView adapter that shows one row per ResolveInfo, with the app's label and icon loaded
 * through the PackageManager. getView uses the view-holder pattern: a new row is inflated and its
 * child views are stored in the row's tag, and a recycled row gets them back from that tag.
 */
public class ShareAppAdapter extends BaseAdapter {

    private List<ResolveInfo> resolveInfos;
    private PackageManager packageManager;
    private Context context;

    public ShareAppAdapter(Context context, List<ResolveInfo> resolveInfos) {
        this.context = context;
        this.resolveInfos = resolveInfos;
        this.packageManager = this.context.getPackageManager();
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ResolveInfo; callers must index the list they passed
        // in themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the ListView's layout params apply and
            // the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
            holder = new ShareViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageAppIcon);
            convertView.setTag(holder);
        }else{
            holder = (ShareViewHolder)convertView.getTag();
        }
        ResolveInfo info = resolveInfos.get(position);
        // Label and icon are loaded from the PackageManager on every bind, including for recycled
        // rows.
        holder.nameView.setText(info.loadLabel(packageManager));
        holder.iconView.setImageDrawable(info.loadIcon(packageManager));

        return convertView;
    }

    private static class ShareViewHolder{
        TextView nameView;
        ImageView iconView;
    }
}
