/*
 * Shows one image attachment full screen. Once the view exists, onViewCreated posts a
 * PhotoLoadTask to the host activity, which must be a RunnableQueue; that task gives image its
 * bitmap and posts the display back to the view.
 */
package vn.tordavio.wifimaps.map;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.attachment.ImageAttachment;

/**
 * Full-screen dialog for one image. newInstance sets the image and keeps it in the arguments, from
 * which a fragment that the system re-creates takes it back.
 */
public class PhotoDialogFragment extends DialogFragment {

    /**
     * Set by newInstance. In a fragment the system re-created it stays null until onCreate
     * rebuilds it from the arguments.
     */
    ImageAttachment image;

    public static PhotoDialogFragment newInstance(ImageAttachment image) {
        PhotoDialogFragment fragment = new PhotoDialogFragment();
        fragment.image = image;
        Bundle args = new Bundle();
        args.putBundle("image", image.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (image == null)
            image = new ImageAttachment(getArguments().getBundle("image"));
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullTransparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts only here, because PhotoLoadTask reaches the views through getView.
        super.onViewCreated(view, savedInstanceState);
        ((RunnableQueue) getActivity()).post(new PhotoLoadTask(this));
    }
}
