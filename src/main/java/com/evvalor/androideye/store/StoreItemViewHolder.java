/*
 * Holds the views of one recycler cell and fills them from a StoreItem in bind. Clicks on the item
 * layout are forwarded, with this holder, to an optional OnItemClickListener. bind sizes the
 * layout from the poster's raw pixel dimensions, caps its width through an optional WidthProvider,
 * and loads the poster with Glide behind a placeholder that shows the item name. It then sets the
 * price text, the purchased badge and the price layout strategy.
 */
package com.evvalor.androideye.store;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.CustomTypeface;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.TextDrawable;

public class StoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public interface OnItemClickListener
    {
        void onItemClick(StoreItemViewHolder item);
    }

    public final TextView priceText;
    public final View purchasedBadge;
    public final ImageView posterImage;
    public final StoreItemLayout storeItemLayout;
    private OnItemClickListener clickListener;
    /**
     * Optional; when null, bind sets no maximum width.
     */
    private WidthProvider widthProvider;

    public StoreItemViewHolder(View itemView)
    {
        super(itemView);
        storeItemLayout = (StoreItemLayout) ViewUtils2.findChildView(itemView, R.id.storeItem);
        posterImage = (ImageView) ViewUtils2.findChildView(itemView, R.id.imageView);
        priceText = (TextView) ViewUtils2.findChildView(itemView, R.id.priceText);
        purchasedBadge = ViewUtils2.findChildView(itemView, R.id.purchasedBadge);
        storeItemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if(clickListener != null)
        {
            clickListener.onItemClick(this);
        }
    }

    private Context getContext()
    {
        return itemView.getContext();
    }

    public void setClickListener(OnItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setWidthProvider(WidthProvider widthProvider)
    {
        this.widthProvider = widthProvider;
    }

    private Drawable createPlaceholderDrawable(StoreItem item)
    {
        // Placeholder shows the item name in white on black, in the LIBERATOR typeface at 48sp
        // converted to pixels.
        TextDrawable drawable = new TextDrawable(item.ItemName);
        drawable.setTextColor(Color.WHITE);
        drawable.setBackgroundColor(Color.BLACK);
        drawable.setTypeface(CustomTypeface.LIBERATOR.getTypeface(getContext()));
        drawable.setTextSize((float)ScaleUnit.SP.toPixels(getContext(), 48));
        return drawable;
    }

    public void bind(StoreItem item)
    {
        if(item.PosterImageResource != 0)
        {
            // Only read the poster's dimensions, without decoding the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Turning off scaling reports the resource's own pixel size rather than a
            // density-adjusted one.
            options.inScaled = false;
            BitmapFactory.decodeResource(getContext().getResources(), item.PosterImageResource, options);
            storeItemLayout.setImageSize(options.outWidth, options.outHeight);
            if(widthProvider != null)
            {
                // getPosition lets the provider give a different maximum width to each position.
                storeItemLayout.setMaxWidth(widthProvider.getMaxWidth(getPosition()));
            }

            Glide.with(getContext()).load(Integer.valueOf(item.PosterImageResource)).placeholder(createPlaceholderDrawable(item)).into(posterImage);
        }
        else
        {
            // A PosterImageResource of 0 means there is no poster, so only the placeholder is
            // shown.
            posterImage.setImageDrawable(createPlaceholderDrawable(item));
        }

        // PriceFontSize is read as sp units.
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.PriceFontSize);
        priceText.setTextColor(item.getFontColor());
        priceText.setText(item.PriceText);
        // Purchased items show the badge and get no price strategy; other items get one chosen
        // from their PriceLocation.
        if(item.isPurchased())
        {
            purchasedBadge.setVisibility(View.VISIBLE);
            storeItemLayout.setPriceLayoutStrategy(null);
        }
        else
        {
            purchasedBadge.setVisibility(View.GONE);
            storeItemLayout.setPriceLayoutStrategy(createPriceLayoutStrategy(item));
        }
    }

    private PriceLayoutStrategy createPriceLayoutStrategy(StoreItem item)
    {
        PriceLayoutStrategy strategy;
        // Value 1 centres the price, 2 aligns it left, 3 gives no strategy, and any other value,
        // including 0, aligns it right; the cases also differ in the third constructor argument.
        switch(item.PriceLocation)
        {
            case 1:
                strategy = new PriceLayoutStrategy(3, 3, 2, 3);
                strategy.setGravity(Gravity.CENTER);
                break;
            case 2:
                strategy = new PriceLayoutStrategy(3, 3, 3, 3);
                strategy.setGravity(Gravity.LEFT);
                break;
            case 3:
                strategy = null;
                break;
            default:
                strategy = new PriceLayoutStrategy(3, 3, 1, 3);
                strategy.setGravity(Gravity.RIGHT);
                break;
        }
        return strategy;
    }
}
