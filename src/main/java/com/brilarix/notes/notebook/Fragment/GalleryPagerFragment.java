/*
 * Shows one image of a paged gallery. create packs a page number and the image URI string into the
 * arguments, and onCreate parses that string back into mImagePath. onCreateView then builds a
 * zoomable TouchImageView that fills its parent and has Glide load the URI into it.
 */
package com.brilarix.notes.notebook.Fragment;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.views.TouchImageView;

public class GalleryPagerFragment extends Fragment {

    public Uri mImagePath;

    public GalleryPagerFragment() {

    }

    /**
     * The URI is stored as its string form in the arguments, which the framework keeps when it
     * recreates the fragment. attachment must not be null, since toString is called on it.
     */
    public static GalleryPagerFragment create(int pageNumber, Uri attachment) {
        GalleryPagerFragment fragment = new GalleryPagerFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        args.putSerializable("path", attachment.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page");
        mImagePath = Uri.parse(getArguments().getString("path"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new TouchImageView(getActivity());
        imageView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A black placeholder fills the view while loading. The image is scaled to fit inside the
        // view, and ic_dali is shown if loading fails.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(new ColorDrawable(Color.BLACK))
                .error(R.drawable.ic_dali);
        // Glide ties the request to this fragment's lifecycle and cross-fades from the placeholder
        // to the loaded image.
        Glide.with(this)
                .load(mImagePath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(imageView);

        return imageView;
    }
}
