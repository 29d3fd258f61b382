/*
 * Shows a selectable grid of the media rows in one bucket and returns the chosen ones. A
 * background VideoLoader thread posts numbered messages to a main-thread handler, which swaps the
 * loaded list into the adapter's list and updates the progress bar and count label. onStart
 * creates the handler, registers a ContentObserver that reloads on changes to the media URI, and
 * calls ensurePermission, whose grant callback sends the first load message. onStop stops the
 * loader, unregisters the observer and drops the handler. Selection lives in each ImageItem's
 * selected flag plus selectedCount, and survives reloads by id.
 */
package pe.talrolor.applock.ImageSelect;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.ImageSelect.adapter.GridImageAdapter;
import pe.talrolor.applock.ImageSelect.helper.SelectionState;
import pe.talrolor.applock.ImageSelect.model.ImageItem;
import pe.talrolor.applock.R;

/**
 * Lists the images or videos (the intent's data URI) of one media bucket, named by the "album"
 * extra, for multi-selection. The selected items are returned as the "images" result.
 */
public class VideoSelectActivity extends StoragePermissionActivity
{

  /**
   * Column order matters: VideoLoader reads id, display name and file path through projection[0],
   * [1] and [2].
   */
  private final String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore
      .Video.Media.DATA};
  ImageView addButton;
  AnyTextView countText;
  private Handler handler;
  private String albumName;
  private Uri mediaUri;
  private GridView gridView;
  private ProgressBar loadingBar;
  private TextView errorText;
  private ContentObserver mediaObserver;
  private Thread loaderThread;
  /**
   * The number of items with selected set, kept in step by toggleSelection, clearSelection and the
   * 2002 message.
   */
  private int selectedCount;
  /**
   * mediaItems is the list the adapter displays and is changed only on the main thread.
   * loadedItems is the latest complete result written by the loader thread.
   */
  private ArrayList<ImageItem> mediaItems;
  private ArrayList<ImageItem> loadedItems;
  private GridImageAdapter gridAdapter;
  /**
   * Contextual action bar callback: opening resets the count, the add item returns the selection,
   * and closing clears any selection that remains.
   */
  private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
  {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
      mode.getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
      selectedCount = 0;
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      // Returning false tells the framework the menu was not changed.
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
      if (item.getItemId() == R.id.menu_item_add_image)
      {
        returnSelection();
        return true;
      }
      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
      if (selectedCount > 0)
      {
        clearSelection();
      }
    }
  };

  /**
   * Drops the message when handler is null, which is the case before onStart and after onStop. A
   * loader finishing at that point therefore has no effect on the UI.
   */
  private void sendMessageWithArg(int id, int arg1)
  {
    if (handler == null) return;
    Message message = handler.obtainMessage();
    message.what = id;
    message.arg1 = arg1;
    message.sendToTarget();
  }

  private void startLoader(Runnable loader)
  {
    // At most one loader runs at a time. The previous thread is interrupted and joined before a
    // new one starts, so two threads never write loadedItems at once.
    stopLoader();
    loaderThread = new Thread(loader);
    loaderThread.start();
  }

  /**
   * Example: a 1080 px wide display in portrait gives three 360 px columns; 1920 px in landscape
   * gives five 384 px columns.
   */
  private void updateGridColumns(int orientation)
  {
    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    if (gridAdapter != null)
    {
      int columnWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics
          .widthPixels / 5;
      gridAdapter.setImageSize(columnWidth);
    }

    int numColumns = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
    gridView.setNumColumns(numColumns);
  }

  private void toggleSelection(int position)
  {
    // The limit is checked only when turning a selection on; deselecting is always allowed. The
    // toast text is a string resource followed by the limit.
    if (!mediaItems.get(position).selected && selectedCount >= SelectionState.selectionLimit)
    {
      String prompt = getString(2131755104) + " " + SelectionState.selectionLimit;
      Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_SHORT).show();
      return;
    }

    mediaItems.get(position).selected = !mediaItems.get(position).selected;
    selectedCount = mediaItems.get(position).selected ? selectedCount + 1 : selectedCount - 1;
    gridAdapter.notifyDataSetChanged();
  }

  private void sendMessage(int id)
  {
    sendMessageWithArg(id, 0);
  }

  private void clearSelection()
  {
    int count = mediaItems.size();
    for (int i = 0; i < count; i++)
    {
      mediaItems.get(i).selected = false;
    }
    selectedCount = 0;
    gridAdapter.notifyDataSetChanged();
  }

  /**
   * Collects selected items in grid order. If nothing is selected the list is empty, and
   * returnSelection still returns it.
   */
  private ArrayList<ImageItem> getSelectedItems()
  {
    ArrayList<ImageItem> itemList = new ArrayList<>();
    int count = mediaItems.size();
    for (int i = 0; i < count; i++)
    {
      if (mediaItems.get(i).selected)
      {
        itemList.add(mediaItems.get(i));
      }
    }
    return itemList;
  }

  /**
   * Returns RESULT_OK with the selected ImageItems as a parcelable list under "images", then
   * closes the screen. Called from the add button and the action bar item.
   */
  private void returnSelection()
  {
    Intent data = new Intent();
    data.putParcelableArrayListExtra("images", getSelectedItems());
    setResult(RESULT_OK, data);
    finish();
  }

  private void loadVideos()
  {
    startLoader(new VideoLoader());
  }

  /**
   * Does nothing if no loader ran or it already finished. join blocks the calling thread until the
   * loader notices the interrupt, which it checks once per cursor row.
   */
  private void stopLoader()
  {
    if (loaderThread == null || !loaderThread.isAlive()) return;
    loaderThread.interrupt();
    try
    {
      loaderThread.join();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Loading starts through the handler so loadVideos runs on the main thread.
   */
  @Override
  protected void onPermissionGranted()
  {
    sendMessage(1001);
  }

  @Override
  protected void onPermissionPrepare()
  {
    // Both are hidden while permission is pending, so neither a spinner nor an empty grid shows
    // before loading starts.
    loadingBar.setVisibility(View.INVISIBLE);
    gridView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Recomputes the column count and cell size on rotation without reloading data.
    updateGridColumns(newConfig.orientation);
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_select);
    setRootView(findViewById(R.id.layout_image_select));

    addButton = (ImageView) findViewById(R.id.addimage);
    countText = (AnyTextView) findViewById(R.id.count_img);
    countText.setText("Video View");

    addButton.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View view)
      {
        returnSelection();
      }
    });


    Intent intent = getIntent();
    if (intent == null)
    {
      finish();
    }
    albumName = intent.getStringExtra("album");
    // The album screen names the media table to list: images or videos.
    mediaUri = intent.getData();

    errorText = (TextView) findViewById(R.id.text_view_error);
    errorText.setVisibility(View.INVISIBLE);

    ImageView navigationImage = (ImageView) findViewById(R.id.back);
    navigationImage.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View view)
      {
        onBackPressed();
      }
    });

    loadingBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
    gridView = (GridView) findViewById(R.id.grid_view_image_select);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override public void onItemClick(AdapterView<?> av, View view, int position, long l)
      {
        toggleSelection(position);
        countText.setText(selectedCount + " " + getString(R.string.selected));
        if (selectedCount == 0)
        {
          countText.setText("Video View");
        }
      }
    });
  }

  @Override protected void onDestroy()
  {
    super.onDestroy();
    mediaItems = null;
    if (gridAdapter != null)
    {
      gridAdapter.clear();
    }
    gridView.setOnItemClickListener(null);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    return false;
  }

  @Override protected void onStart()
  {
    super.onStart();
    // 1001: load, 2001: loading started, 2002: loading finished, 2005: query failed
    handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
          case 1001:
            loadVideos();
            break;
          case 2001:
            loadingBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
            break;
          case 2002:
            // The adapter holds this list object, so it is refilled in place; assigning a new list
            // would leave the adapter showing the old one.
            if (mediaItems == null)
            {
              mediaItems = new ArrayList<>();
            }
            mediaItems.clear();
            mediaItems.addAll(loadedItems);
            // The first load builds the adapter and reveals the grid. Later loads, triggered by
            // the observer, only refresh the grid and take the kept selection count from arg1.
            if (gridAdapter == null)
            {
              gridAdapter = new GridImageAdapter(getApplicationContext(), mediaItems);
              gridView.setAdapter(gridAdapter);
              loadingBar.setVisibility(View.INVISIBLE);
              gridView.setVisibility(View.VISIBLE);
              updateGridColumns(getResources().getConfiguration().orientation);
            }
            else
            {
              gridAdapter.notifyDataSetChanged();
              selectedCount = msg.arg1;
              countText.setText(selectedCount + " " + getString(R.string.selected));
            }

            break;
          case 2005:
            loadingBar.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
            break;
          default:
            super.handleMessage(msg);
            break;
        }
      }
    };
    // Observer callbacks are delivered on the handler, so loadVideos and its join in stopLoader
    // run on the main thread. notifyForDescendants is false, so only changes reported for mediaUri
    // itself trigger a reload.
    mediaObserver = new ContentObserver(handler)
    {
      @Override
      public void onChange(boolean selfChange)
      {
        loadVideos();
      }
    };
    getContentResolver().registerContentObserver(mediaUri,
        false, mediaObserver);
    // Called after the handler exists, since the grant callback sends its message through it.
    ensurePermission();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    stopLoader();
    // Removing pending messages and nulling the handler makes any later sendMessage call return
    // without effect.
    getContentResolver().unregisterContentObserver(mediaObserver);
    mediaObserver = null;
    if (handler != null)
    {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  /**
   * Runs on a background-priority thread and loads the media store rows into loadedItems, which the
   * main thread copies into mediaItems on 2002.
   */
  private class VideoLoader implements Runnable
  {
    @Override public void run()
    {
      int selectedLoaded = 0;
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      // The spinner appears only for the first load; reloads keep the current grid visible until
      // 2002 arrives.
      if (gridAdapter == null)
      {
        sendMessage(2001);
      }
      // Keep the selection of items that still exist across reloads. The last loaded list holds
      // the same items as mediaItems and is not changed by the main thread.
      HashSet<Long> selectedIds = new HashSet<>();
      if (loadedItems != null)
      {
        int size = loadedItems.size();
        for (int i = 0; i < size; i++)
        {
          ImageItem item = loadedItems.get(i);
          // Previously selected items whose file has since been removed lose their selection.
          boolean exists = (new File(item.path)).exists();
          if (exists && item.selected)
          {
            selectedIds.add(item.id);
          }
        }
      }
      // Rows are filtered by bucket name and sorted by DATE_ADDED ascending. A null cursor is
      // reported as 2005, which shows the error text.
      Cursor videoCursor = getContentResolver().query(mediaUri,
          projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?", new
              String[]{albumName}, MediaStore.Video.Media.DATE_ADDED);
      if (videoCursor == null)
      {
        sendMessage(2005);
        return;
      }
      int count = videoCursor.getCount();
      ArrayList<ImageItem> itemList = new ArrayList<>(count);
      // Walking from the last row backwards puts the newest first. Example: rows added in the
      // order A, B, C become C, B, A.
      if (videoCursor.moveToLast())
      {
        do
        {
          // An interrupted load returns without touching loadedItems.
          if (Thread.interrupted())
          {
            videoCursor.close();
            return;
          }
          long id = videoCursor.getLong(videoCursor.getColumnIndex(projection[0]));
          String name =
              videoCursor.getString(videoCursor.getColumnIndex(projection[1]));
          String path = videoCursor.getString(videoCursor.getColumnIndex(projection[2]));
          // selectedLoaded counts id matches before the file check below. Example: ids {5, 9} were
          // selected and the query returns 9, 7, 5, so selectedLoaded is 2.
          boolean selected = selectedIds.contains(id);
          if (selected)
          {
            selectedLoaded++;
          }
          // Rows whose file is missing on disk are left out of the grid.
          boolean exists = (new File(path)).exists();
          if (exists)
          {
            itemList.add(new ImageItem(id, name, path, selected));
          }
        }
        while (videoCursor.moveToPrevious());
      }
      videoCursor.close();
      // The list is published only after the whole cursor has been read, and the selection count
      // travels to the main thread as arg1.
      loadedItems = itemList;
      sendMessageWithArg(2002, selectedLoaded);
    }
  }
}
