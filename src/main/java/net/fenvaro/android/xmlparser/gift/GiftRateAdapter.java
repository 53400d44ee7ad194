/*
 * Binds a list of gifts to RecyclerView items. Each title and description is translated through
 * maps read once from resources in the constructor, the icon loads asynchronously, and taps go to
 * a listener. The item count caps the list at MAX_ITEMS unless showAll is set, so later gifts are
 * never bound. The listener may be set at any time, since each click reads mListener when it
 * happens.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import net.fenvaro.android.xmlparser.AsyncGiftImageLoader;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.promotionsdk.R;

/**
 * Gift grid of the exit dialog. Each item is the caller's layout holding an ImageView iv_icon and a
 * TextView tv_title, and optionally a TextView tv_description.
 */
public class GiftRateAdapter extends RecyclerView.Adapter<GiftRateAdapter.Holder> {
    /** Items shown unless showAll: two rows of the four-column grid, which does not scroll. */
    public static final int MAX_ITEMS = 8;

    public Context mContext;
    public ArrayList<GiftEntity> mGifts;
    public int mLayout;
    public int mDescVisibility;
    public boolean mShowAll;
    public Map<String, String> mTitleMap;
    public Map<String, String> mDescMap;
    public OnGiftRateItemOnClickListener mListener;

    /**
     * @param gifts          may be null for an empty grid
     * @param descVisibility visibility of each item's description
     * @param showAll        false shows at most MAX_ITEMS gifts
     */
    public GiftRateAdapter(Context context, ArrayList<GiftEntity> gifts, int layout, int descVisibility, boolean showAll) {
        mContext = context;
        // Holds the caller's list itself; null becomes an empty list, so getItemCount returns 0.
        mGifts = gifts == null ? new ArrayList<>() : gifts;
        mLayout = layout;
        mDescVisibility = descVisibility;
        mShowAll = showAll;
        mTitleMap = GiftConfig.getGiftTitleMap(context);
        mDescMap = GiftConfig.getGiftDescMap(context);
    }

    public void setOnGiftRateItemOnClickListener(OnGiftRateItemOnClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(mLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GiftEntity entity = mGifts.get(position);
        // The English title is both the key and the fallback, so an untranslated title shows as
        // given.
        GiftConfig.setI18nGiftTitle(holder.title, mTitleMap, entity.getTitle(), entity.getTitle());
        // A layout without tv_description leaves description null and it is skipped; icon and
        // title have no such check and must exist.
        if (holder.description != null) {
            holder.description.setVisibility(mDescVisibility);
            GiftConfig.setI18nGiftDesc(holder.description, mDescMap, entity.getAppInfoKey(), entity.getApp_info());
        }
        // The tag records which gift this holder now shows, for the callback below to compare
        // against.
        holder.icon.setTag(entity.getPackageName());
        // Clears the icon a recycled holder still shows from its previous gift until the new one
        // is set.
        holder.icon.setImageDrawable(null);
        Bitmap bitmap = new AsyncGiftImageLoader().loadImage(PromotionSDK.DOWNLOAD_ICON_PATH, entity, (packageName, image) -> {
            // The holder may show another gift by the time the icon arrives.
            if (image != null && packageName.equals(holder.icon.getTag())) holder.icon.setImageBitmap(image);
        });
        // A bitmap returned at once is shown without waiting for the callback.
        if (bitmap != null) holder.icon.setImageBitmap(bitmap);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onClick(entity);
        });
    }

    @Override
    public int getItemCount() {
        // With 12 gifts and showAll false this gives min(12, 8) = 8; with 3 gifts it gives 3.
        return mShowAll ? mGifts.size() : Math.min(mGifts.size(), MAX_ITEMS);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView description;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_description);
        }
    }

    public interface OnGiftRateItemOnClickListener {
        void onClick(GiftEntity entity);
    }
}
