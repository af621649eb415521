/*
 * Presents the device's images first as an album grid, then as the images of a chosen album, and
 * collects picks into a strip at the bottom. loadImages queries the MediaStore once and groups the
 * rows into buckets, whose last entry is a pseudo-album holding one tile per real album. setupGrid
 * starts on that list, and inAlbumList tells onItemClick whether a tap opens an album or picks an
 * image. Each pick appends in step to selectedIds, selectedOrientations, savedPaths and the strip
 * views, and also saves a rotated JPEG under the output directory; the strip's delete buttons undo
 * a pick. Next hands the ids and orientations to the static callback, which setCallback must set
 * before any back or next click.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nextgen.royalty.mirrorphotovideomaker.R;
import nextgen.royalty.mirrorphotovideomaker.activity.MainActivity;

@SuppressLint("ValidFragment")
public class GalleryFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
  /**
   * Implemented by the host: onBack runs when back is pressed on the album list, and onSelected
   * receives the picked ids and orientations in pick order, plus selectMode as the advanced flag.
   */
  public interface GalleryCallback
  {
    void onBack();

    void onSelected(long ids[], int orientation[], boolean advanced);
  }

  Context                   context;
  private Context           appContext;
  private Activity          activity;
  private ImageView         backButton;
  /**
   * The grid, adapter, buckets, album flag, header and callback are static, so every instance
   * shares them and a new instance overwrites them.
   */
  public static GridView           gridView;
  public static GalleryAdapter gridAdapter;

  /**
   * Real albums occupy indices 0 to size minus 2 in query order; the last element is the
   * album-list pseudo-bucket, so the album tile at position p opens buckets.get(p).
   */
  public static List<AlbumBucket> buckets;
  public static boolean  inAlbumList;
  public         boolean  selectMode = false;
  public static TextView headerText;

  public static GalleryCallback callback;
  private int                   currentAlbum;
  private LinearLayout             selectedLayout;
  private RelativeLayout           nextLayout;
  private TextView                 countText;
  private AdView                   adView;
  private boolean                  pendingNext;
  /**
   * selectedIds, selectedOrientations, savedPaths and the children of selectedLayout are parallel:
   * index i in each describes the same pick, and one image may be picked several times.
   */
  private List<Long>               selectedIds          = new ArrayList<>();
  private List<Integer>            selectedOrientations = new ArrayList<>();
  public static ArrayList<String> savedPaths;
  String lastPath = "";

  /**
   * Runs on every construction: resets the shared album flag, passes the output directory to
   * StorageUtils.clearDirectory and replaces the static savedPaths with an empty list.
   */
  @SuppressLint("ValidFragment")
  public GalleryFragment(Context context)
  {
    inAlbumList = true;
    this.context = context;
    StorageUtils.clearDirectory(StorageUtils.getOutputDir());
    savedPaths = new ArrayList<>();
  }

  public void setCallback(GalleryCallback callback)
  {
    GalleryFragment.callback = callback;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View view = inflater.inflate(R.layout.fragment_gallery, container, false);
    setupBanner(view);
    selectedLayout = view.findViewById(R.id.selected_image_linear);
    headerText = view.findViewById(R.id.textView_header);
    headerText.setOnClickListener(this);
    backButton = view.findViewById(R.id.back);
    backButton.setOnClickListener(this);
    countText = view.findViewById(R.id.button_footer_count);
    nextLayout = view.findViewById(R.id.layNext);
    nextLayout.setOnClickListener(this);
    return view;
  }



  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    // Both fields take the host activity; appContext is the one used for the query, inflation,
    // thumbnails and toasts.
    appContext = getActivity();
    this.activity = getActivity();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // loadImages must fill buckets before setupGrid reads its last element; the view already
    // exists here because onCreateView returned before this callback.
    super.onActivityCreated(savedInstanceState);
    loadImages();
    setupGrid();
  }

  private void setupGrid()
  {
    gridView = (GridView) getView().findViewById(R.id.gridView);
    gridAdapter = new GalleryAdapter(appContext, buckets.get(buckets.size() - 1).images, gridView);
    gridView.setAdapter(gridAdapter);
    gridView.setOnItemClickListener(this);
  }

  /**
   * Builds one non-album tile per image of the given bucket, pairing imageIds[i] with
   * orientations[i], so both lists must have equal length.
   */
  private List<GalleryImage> buildAlbumItems(int position)
  {
    List<GalleryImage> items = new ArrayList<>();
    AlbumBucket bucket = buckets.get(position);
    List<Long> imageIds = bucket.imageIds;
    List<Integer> orientations = bucket.orientations;

    for (int i = 0; i < imageIds.size(); ++i)
    {
      items.add(new GalleryImage(activity, "", "", false, imageIds.get(i), orientations.get(i)));
    }

    return items;
  }

  private boolean loadImages()
  {
    boolean returnValue = false;
    buckets = new ArrayList<>();
    List<Integer> checkBuckets = new ArrayList<>();

    // Sorting newest first makes the first row seen for each bucket its most recent image, which
    // becomes the album's cover.
    String sort = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
    // the selection string appends a GROUP BY clause to the query
    Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.ORIENTATION
        }, "1) GROUP BY 1,(2", null, sort);

    if (cursor != null && cursor.moveToFirst())
    {
      int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
      int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
      int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
      AlbumBucket bucket;
      do
      {
        bucket = new AlbumBucket();
        // checkBuckets holds bucket ids in the same order as buckets, so indexOf on it gives the
        // existing AlbumBucket's index; the freshly made bucket is discarded when its id was
        // already seen.
        bucket.bucketId = cursor.getInt(bucketIdColumn);

        if (!checkBuckets.contains(bucket.bucketId))
        {
          String bucketName = cursor.getString(bucketColumn);
          checkBuckets.add(bucket.bucketId);
          bucket.name = bucketName;
          bucket.firstImageId = cursor.getLong(idColumn);
          bucket.imageIds.add(bucket.firstImageId);
          buckets.add(bucket);
          bucket.orientations.add(cursor.getInt(orientationColumn));
        }
        else
        {
          bucket = buckets.get(checkBuckets.indexOf(bucket.bucketId));
          bucket.imageIds.add(cursor.getLong(idColumn));
          bucket.orientations.add(cursor.getInt(orientationColumn));
        }
      } while (cursor.moveToNext());

      // Album bucket
      List<GalleryImage> items = new ArrayList<>();

      // Builds one album tile per real bucket, labelled with the bucket's name and image count and
      // showing its first image with that image's orientation.
      for (int i = 0; i < buckets.size(); ++i)
      {
        items.add(new GalleryImage(activity, buckets.get(i).name,
            String.valueOf(buckets.get(i).imageIds.size()), true, buckets.get(i).firstImageId, buckets.get(i).orientations.get(0)));

      }

      // Appended only after the tiles are built, so the tile at position p still matches
      // buckets.get(p); the loop below and findPosition both stop before this pseudo-bucket.
      buckets.add(new AlbumBucket());
      buckets.get(buckets.size() - 1).images = items;

      for (int i = 0; i < buckets.size() - 1; ++i)
      {
        buckets.get(i).images = buildAlbumItems(i);
      }

      returnValue = true;
    }
    else
    {
      // With no cursor or no rows, buckets is still empty here, so this leaves a single
      // pseudo-bucket with an empty album list and the grid opens empty.
      List<GalleryImage> items = new ArrayList<>();

      for (int i = 0; i < buckets.size(); ++i)
      {
        items.add(new GalleryImage(activity, buckets.get(i).name,
            String.valueOf(buckets.get(i).imageIds.size()), true, buckets.get(i).firstImageId, buckets.get(i).orientations.get(0)));
      }

      // last bucket holds the album list
      buckets.add(new AlbumBucket());
      buckets.get(buckets.size() - 1).images = items;

      for (int i = 0; i < buckets.size() - 1; ++i)
      {
        buckets.get(i).images = buildAlbumItems(i);
      }

      returnValue = true;
    }
    if (cursor != null)
      cursor.close();
    return returnValue;
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.back:
        goBack();
        break;

      case R.id.layNext:
        submitSelection();
        break;
      case R.id.imageView_delete:
        // The delete button sits inside its strip item, so the item's index among its parent's
        // children is the pick's index in every parallel list; with picks A, B, C, deleting B
        // removes index 1 from each.
        View itemView = (View) v.getParent();
        ViewGroup container = ((ViewGroup) itemView.getParent());
        int index = container.indexOfChild(itemView);
        selectedLayout.removeView(itemView);
        countText.setText(selectedLayout.getChildCount() + " / Next");
        long id = selectedIds.remove(index);
        savedPaths.remove(index);
        File toDelete = new File(StorageUtils.getOutputDir()+"/"+id+".jpg");
        // The copy is shared by every pick of the same image, so it goes with the last of them.
        if (!selectedIds.contains(id))
          toDelete.delete();
        selectedOrientations.remove(index);
        // findPosition locates the image's tile among the real albums so its pick counter can be
        // lowered.
        Point p = findPosition(id);
        if (p != null)
        {
          buckets.get(p.x).images.get(p.y).selectedCount--;
          int selectedCount = buckets.get(p.x).images.get(p.y).selectedCount;
          // The grid needs repainting only when it is showing that album's tile list, which is
          // checked by reference.
          if (buckets.get(p.x).images == GalleryAdapter.items)
          {
            if (gridView.getFirstVisiblePosition() <= p.y && p.y <= gridView.getLastVisiblePosition())
            {
              // getChildAt takes an on-screen child index, so the adapter position p.y is made
              // relative to the first visible position.
              View tile = gridView.getChildAt(p.y - gridView.getFirstVisiblePosition());
              if (tile != null)
              {
                TextView selectedItemCount = tile.findViewById(R.id.textViewSelectedItemCount);
                selectedItemCount.setText(String.valueOf(selectedCount));
                // At zero or below, the number is hidden instead of being shown.
                if (selectedCount <= 0)
                {
                  if (selectedItemCount.getVisibility() == View.VISIBLE)
                  {
                    selectedItemCount.setVisibility(View.INVISIBLE);
                  }
                }
              }
            }
          }
        }
        break;
    }
  }

  boolean goBack()
  {
    boolean goBack = false;

    // On the album list, back leaves the gallery: it notifies the callback, starts MainActivity
    // and returns true; inside an album, it goes back to the album list and returns false.
    if (inAlbumList)
    {
      callback.onBack();
      startActivity(new Intent(context, MainActivity.class));
      goBack = true;
    }
    else
    {
      gridAdapter.items = buckets.get(buckets.size() - 1).images;
      gridAdapter.notifyDataSetChanged();
      gridView.smoothScrollToPosition(0);
      inAlbumList = true;
      headerText.setText(getString(R.string.gallery_select_an_album));
    }

    return goBack;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, final long id)
  {
    if (inAlbumList)
    {
      // In album mode, position is an album index that is valid for buckets because the
      // pseudo-bucket is last; currentAlbum records it for the picks that follow.
      gridAdapter.items = buckets.get(position).images;

      gridAdapter.notifyDataSetChanged();
      gridView.smoothScrollToPosition(0);
      inAlbumList = false;
      currentAlbum = position;
      headerText.setText(buckets.get(position).name);
    }
    else
    {
      long itemsCount = selectedLayout.getChildCount();
      // The strip holds at most 100 picks; any further tap only shows a centred toast naming that
      // limit.
      if (itemsCount >= 100)
      {
        Toast toast = Toast.makeText(appContext, String.format(getString(R.string.gallery_no_more), 100), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
      }
      else
      {
        View itemView = LayoutInflater.from(appContext).inflate(R.layout.adapter_remove_image, null);
        itemView.findViewById(R.id.imageView_delete).setOnClickListener(this);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        // Inside an album, position indexes both the album's imageIds and its tile list, because
        // buildAlbumItems made one tile per id in the same order.
        long imageId = buckets.get(currentAlbum).imageIds.get(position);

         selectedIds.add(imageId);
         selectedOrientations.add(buckets.get(currentAlbum).orientations.get(position));

        imageView.setImageBitmap(ThumbnailLoader.getRotatedThumbnail(
            appContext, imageId, buckets.get(currentAlbum).orientations.get(position)));
        lastPath = StorageUtils.getOutputDir()+"/"+imageId+".jpg";
        // The rotated thumbnail is written to outputDir/id.jpg; deleting the last strip entry of
        // that id removes the same file.
        lastPath = ImageUtils.saveBitmapAsJpeg(lastPath,ThumbnailLoader.getRotatedThumbnail(
            appContext, imageId, buckets.get(currentAlbum).orientations.get(position)));
        // Appended right after the id and orientation, so every list gains the pick at the same
        // index the strip view gets next.
        savedPaths.add(lastPath);
        selectedLayout.addView(itemView);
        countText.setText(selectedLayout.getChildCount() + " / Next");
        gridAdapter.items.get(position).selectedCount++;
        // view is the tapped tile itself, so its counter is updated directly, without the
        // visible-range check the delete path needs.
        TextView selectedItemCount = view.findViewById(R.id.textViewSelectedItemCount);
        selectedItemCount.setText(("" + gridAdapter.items.get(position).selectedCount));
        if (selectedItemCount.getVisibility() == View.INVISIBLE)
        {
          selectedItemCount.setVisibility(View.VISIBLE);
        }

        if (pendingNext)
        {
          submitSelection();
          pendingNext = false;
        }
      }
    }
  }

  Point findPosition(long id)
  {
    // Searches only the real albums, stopping before the album-list bucket, and returns the first
    // match as (album, tile), or null when no album holds the id.
    for (int i = 0; i < buckets.size() - 1; ++i)
    {
      List<GalleryImage> images = buckets.get(i).images;
      for (int j = 0; j < images.size(); ++j)
      {
        if (images.get(j).id == id)
          return new Point(i, j);
      }
    }

    return null;
  }

  void submitSelection()
  {
    // Copies the picks into primitive arrays in pick order, so ids[i] and orientations[i] describe
    // the same image; an empty selection only shows a toast.
    int count = selectedIds.size();
    if (count == 0)
    {
      Toast toast = Toast.makeText(appContext, getString(R.string.gallery_select_one), Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
      toast.show();
    }
    else
    {
      long[] ids = new long[count];

      for (int i = 0; i < count; ++i)
        ids[i] = selectedIds.get(i);
      int[] orientations = new int[count];
      for (int i = 0; i < count; ++i)
        orientations[i] = selectedOrientations.get(i);

      callback.onSelected(ids, orientations, selectMode);
    }
  }

  private void setupBanner(View view)
  {
    LinearLayout bannerContainer = view.findViewById(R.id.bannerLayout);
    // The banner is created only when NetworkUtils reports a connection; otherwise the container
    // is collapsed and adView stays null.
    if (NetworkUtils.isConnected(getActivity()))
    {
      bannerContainer.setVisibility(View.VISIBLE);
      adView = new AdView(getActivity(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
      ((LinearLayout) view.findViewById(R.id.banner_container)).addView(adView);
      adView.setAdListener(new AdListener()
      {
        @Override
        public void onError(Ad ad, AdError adError)
        {
          Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad)
        {

        }

        @Override
        public void onAdClicked(Ad ad)
        {

        }

        @Override
        public void onLoggingImpression(Ad ad)
        {

        }
      });
      adView.loadAd();
    }
    else
    {
      bannerContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy()
  {
    // adView is null when no banner was built, so the guard skips destroying an ad that was never
    // created.
    if (adView != null)
    {
      adView.destroy();
    }
    super.onDestroy();
  }
}
