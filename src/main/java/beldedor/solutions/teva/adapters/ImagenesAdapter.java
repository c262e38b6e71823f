/*
 * Shows a list of image thumbnails from Image objects and opens a full-screen, zoomable dialog
 * with the larger image when one is tapped. onBindViewHolder loads each thumbnail with Picasso
 * and, on tap, calls showImage with the large URL. showImage builds the dialog, loads the image
 * with Glide and wires the close, tap-to-close, long-press and download actions. The shared
 * Almacen object tracks whether a dialog is open, which URL it shows and which PhotoView holds it,
 * and the tap guard blocks a second dialog until a close path resets those flags. Saving checks
 * storage permissions first; if they are missing, it stores the URL in Almacen and requests the
 * permissions from the activity instead.
 */
package beldedor.solutions.teva.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Image;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

public class ImagenesAdapter extends RecyclerView.Adapter<ImagenesAdapter.ViewHolder> {

    /**
     * Backing list: its size is the item count, and adapter positions index into it directly.
     */
    private ArrayList<Image> imagenes;
    private Context ctx;
    private Dialog customDialog;
    private Almacen almacen;
    /**
     * Saving needs both storage permissions; hasPermissions fails if either one is missing.
     */
    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives this same code.
     */
    private int PERMISSION_ALL = 1;
    private Activity activity;



    /**
     * Holds the single thumbnail ImageView of gallery_item_layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imagen);
        }
    }

    public ImagenesAdapter(Context ctx, ArrayList<Image> imagenes, Almacen almacen, Activity activity){
        this.imagenes = imagenes;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ImagenesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The thumbnail uses getUrl, while the click listener below passes getUrlBig to the
        // dialog.
        Uri uri = Uri.parse(imagenes.get(position).getUrl());
        Picasso.get().load(uri).into(holder.imageView);

        // The listener captures the position at bind time and reads the list again when it is
        // clicked.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a second dialog from opening while one is showing, for example after a
                // double tap. The flag stays true until the tap on the image, the close button or
                // a finished save resets it.
                if (!almacen.isGalleryImageClicked()) {
                    almacen.setGalleryImageClicked(true);
                    showImage(imagenes.get(position).getUrlBig());

                    // The close paths reset the showing and clicked flags but leave this URL in
                    // Almacen.
                    almacen.setImageUrl(imagenes.get(position).getUrlBig());
                    almacen.setShowing(true);
                }
            }
        });
    }

    /**
     * Builds a new full-screen, translucent dialog with no title on each call and replaces the
     * customDialog reference, so later dismiss calls reach only the newest dialog. Because it is
     * not cancelable, it closes only through a tap on the image, the close button or a finished
     * save.
     */
    public void showImage(String url){
        customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.view_image_layout);
        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        PhotoView iView = customDialog.findViewById(R.id.imagen);
        final ImageView closeButton = customDialog.findViewById(R.id.closebutton);
        final ImageView downloadButton = customDialog.findViewById(R.id.downloadbutton);

        Uri uri = Uri.parse(url);

        // Glide is bound to the activity here, while the thumbnails use Picasso.
        Glide.with(activity).load(uri).into(iView);

        iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                almacen.setShowing(false);
                almacen.setGalleryImageClicked(false);
            }
        });

        // The long press and the download button run the same save path.
        iView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The PhotoView goes into Almacen before the permission check, and the denied
                // branch also stores the URL, so Almacen then holds both values that
                // InsertImageInGallery takes.
                almacen.setPhotoView(iView);

                // The outer thread only posts back to the UI thread, where the permission check
                // and request run; the save itself runs on a separate thread started from there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If either permission is missing, nothing is saved here; the
                                // request goes to the activity with PERMISSION_ALL as its code.
                                if (!hasPermissions(ctx, PERMISSIONS)) {
                                    almacen.setGalleryModuleImageUrl(url);
                                    ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_ALL);
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            InsertImageInGallery(url, iView);
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                }).start();

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                almacen.setShowing(false);
                almacen.setGalleryImageClicked(false);
            }
        });

        // Same flow as the long press, but a click listener returns no value.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                almacen.setPhotoView(iView);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!hasPermissions(ctx, PERMISSIONS)) {
                                    almacen.setGalleryModuleImageUrl(url);
                                    ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_ALL);
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            InsertImageInGallery(url, iView);
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        customDialog.show();
    }

    /**
     * Saves the bitmap currently shown in iView, not a fresh download of url. The drawable must
     * already be a BitmapDrawable, so if it has not finished loading or is some other drawable
     * type, the cast fails. Runs off the UI thread, then closes the dialog, so another image can
     * be opened, and shows a toast on the UI thread.
     */
    public void InsertImageInGallery(String url, PhotoView iView) {
        Bitmap bm = ((BitmapDrawable)iView.getDrawable()).getBitmap();
        // The title comes from Utils.getDate(), and the description is the fixed text "Image".
        MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bm, Utils.getDate(), "Image");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check skips the reset when the user already closed the dialog before the
                // save finished.
                if (customDialog.isShowing()) {
                    customDialog.dismiss();
                    almacen.setShowing(false);
                    almacen.setGalleryImageClicked(false);
                }

                // The toast is shown whether or not the dialog was still open.
                Toast.makeText(ctx, ctx.getString(R.string.filedownloaded), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true when the context or the array is null, or when the array is empty, because
     * nothing is checked then. Otherwise it returns false at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return imagenes.size();
    }
}
