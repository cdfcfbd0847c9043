package net.dalverio;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * The gallery's adapter. Its count reaches far past the start position that SayIt computes, and
 * each position shows the picture at position % size, so the gallery can be swiped either way
 * for a long time.
 */
public class ImageAdapter extends BaseAdapter
{
    private final Context context;
    private final int itemBackground;
    private List<Item> images;

    // SayIt's onCreate catches these around the constructor.
    public ImageAdapter(Context context) throws NoSuchFieldException, IllegalAccessException
    {
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(R.styleable.Animal);
        itemBackground = attributes.getResourceId(R.styleable.Animal_android_galleryItemBackground, 0);
        attributes.recycle();
    }

    public void setImages(List<Item> images)
    {
        this.images = images;
    }

    public List<Item> getImages()
    {
        return images;
    }

    public int getCount()
    {
        return Integer.MAX_VALUE;
    }

    public Object getItem(int position)
    {
        return images.get(position % images.size());
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each picture fills the gallery, so that a settled one is drawn at left 0.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(((Item) getItem(position)).getId());
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundResource(itemBackground);
        return imageView;
    }
}
