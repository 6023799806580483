/*
 * Slides up as a panel that lets the user pick media files or a storage folder. In grid mode it
 * shows entries built from the image and video cursor results that arrive through
 * onImageCursorLoaded and onVideoCursorLoaded; in folder mode (fileType 5) it shows a folder list.
 * currentPage and pathStack record how deep the user has navigated, and onBackPressed uses them to
 * step back one level at a time. Callers set the file type and view mode before show() fills the
 * adapters and places the panel. In view mode 0 the user can drag the panel vertically between a
 * collapsed position near the bottom of the screen and the top.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePickerView extends LinearLayout implements PathFilter {
    /**
     * Folder paths the user has entered, with the innermost path last; onBackPressed reads the
     * second-to-last entry as the parent and then pops the last one.
     */
    List<String> pathStack = new ArrayList<>();
    /**
     * Each list is replaced whole when its cursor callback runs; both feed getItemsForType.
     */
    List<FileEntry> imageItems = new ArrayList<>();
    List<FileEntry> videoItems = new ArrayList<>();
    /**
     * Set once the matching cursor has been read; isTypeReady checks these so the grid is not
     * rebuilt before every list a type needs has arrived.
     */
    private boolean imagesLoaded = false;
    private boolean videoLoaded = false;
    /**
     * Selects the content: 1 images, 2 videos, 3 and 4 both, 5 the folder list (see show and
     * getItemsForType).
     */
    int fileType = 1;
    /**
     * 0 and 2 place the panel at the collapsed position and 1 at the top; modes 1 and 2 switch off
     * drag handling, and only mode 2 lets collapsePicker animate back down.
     */
    int viewMode = 0;
    /**
     * Paths of the chosen files; accept() tests membership in it, and updateOkButton enables OK
     * only while it is non-empty.
     */
    List<String> selectedItems = new ArrayList<>();
    List<SelectionListener> pendingItems = new ArrayList<>();
    Context context;
    View pickerView;
    ListView listView;
    GridView gridView;
    private RelativeLayout topBar;
    private LinearLayout backButton;
    private LinearLayout okButton;
    ImageView snapshotView;
    private FrameLayout listGridLayout;
    TextView titleView;
    private View emptyView;
    String selectedFolder;
    String mappingSelectedFolder;
    /**
     * Set by show() when exactly one storage root exists, together with selectedFolderName.
     */
    String selectedFolderPath;
    String selectedFolderName;
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of three grid rows; this height fixes the collapsed position screenHeight -
     * gridHeight - statusBarHeight.
     */
    private int gridHeight;
    private VelocityTracker velocityTracker;
    private int pickerTop;
    private FileScanManager pickCallback;
    /**
     * 0 is the category grid; onBackPressed also handles 1 (folder list), 2 (returns to the list
     * of page 1) and 3 (walks up through folder grids).
     */
    private int currentPage = 0;
    /**
     * Finger Y inside the view, taken at ACTION_DOWN; a drag subtracts it so the grabbed point
     * stays under the finger.
     */
    private float touchStartY;
    /**
     * Raw screen Y at ACTION_DOWN, used for the 10 px drag threshold and for the drag direction.
     */
    private float touchStartRawY;
    public boolean expanded = false;
    /**
     * 50dp in pixels; a release with the panel top above this plus 100 px snaps the panel fully
     * open.
     */
    private int collapsedHeight = 0;

    FilePickerAdapter folderAdapter;
    FileGridAdapter gridAdapter;

    private final int defaultMode = 0;
    private final int alternateMode = 1;

    boolean ready = false;

    private boolean nightTheme = false;

    public FilePickerView(Context context) {
        super(context);
        initViews(context);
    }

    public FilePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FilePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        pickerView = this;

        // 50dp is 150 px on a screen with density 3, so the snap threshold in onTouchEvent is 250
        // px.
        collapsedHeight = FilePickerUtils.dpToPx(this.context, 50);

        // The layout must be inflated before the findViewById lookups below can find the child
        // views.
        inflate(this.context, com.syvafen.mail.R.layout.fp_file_picker, this);

        topBar = (RelativeLayout) pickerView.findViewById(com.syvafen.mail.R.id.fp_picker_view_top);

        if(fileType == 4) {
            topBar.setVisibility(VISIBLE);
        }

        backButton = (LinearLayout) pickerView.findViewById(com.syvafen.mail.R.id.fp_picker_view_top_back);
        okButton = (LinearLayout) pickerView.findViewById(com.syvafen.mail.R.id.fp_picker_view_top_ok);
        titleView = (TextView) pickerView.findViewById(com.syvafen.mail.R.id.fp_picker_view_top_text);

        // Both buttons share one listener class, each with its own instance bound to this view.
        backButton.setOnClickListener(new TopBarClickListener(this));
        okButton.setOnClickListener(new TopBarClickListener(this));

        snapshotView = (ImageView) this.findViewById(com.syvafen.mail.R.id.fp_snapshot_view);
        listGridLayout = (FrameLayout) this.findViewById(com.syvafen.mail.R.id.fp_list_grid_layout);
        gridView = (GridView) pickerView.findViewById(com.syvafen.mail.R.id.fp_gridview);
        listView = (ListView) pickerView.findViewById(com.syvafen.mail.R.id.fp_listview);
        emptyView = this.findViewById(com.syvafen.mail.R.id.fp_content_empty);

        // Runs after the lookups because it attaches adapters to gridView and listView and sizes
        // them.
        setupAdapters();
    }

    public void show() {
        // Folder picking uses the list; every other type uses the grid.
        if (fileType == 5) {
            topBar.setVisibility(VISIBLE);
            gridView.setVisibility(View.GONE);
            listView.setVisibility(VISIBLE);
            List<FileItem> storageList = FilePickerUtils.getStorageEntries(this.getContext());
            // With two or more storage roots the user must choose one first, so OK is disabled;
            // with one root its subfolders are shown directly and OK is enabled, because that root
            // can itself be picked.
            if (storageList.size() > 1) {
                folderAdapter.setItems(storageList);
                setTopBarOKEnable4FolderPick(false);
                setTopBarTextView(this.context.getResources().getString(com.syvafen.mail.R.string.fp_pick_folder));
            } else if (storageList.size() == 1) {
                selectedFolderPath = storageList.get(0).getPath();
                selectedFolderName = storageList.get(0).getName();
                folderAdapter.setItems(FilePickerUtils.listSubfolders(this.context, storageList.get(0).getPath()));
                setTopBarOKEnable4FolderPick(true);
                setTopBarTextView(storageList.get(0).getName());
            } else {
                setTopBarOKEnable4FolderPick(false);
                setTopBarTextView(this.context.getResources().getString(com.syvafen.mail.R.string.fp_pick_folder));
            }
            updateFolderEmptyState();
            folderAdapter.notifyDataSetChanged();
            // Page 1 makes onBackPressed follow its folder branch.
            setCurrentPage(1);
        } else {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            // Rebuilds the grid from whichever media lists have loaded so far; lists that are
            // still missing contribute nothing.
            List<FileEntry> rawItems = getItemsForType(fileType);
            List<FileGridEntry> categoryItems = FilePickerUtils.buildCategoryItems(rawItems);
            gridAdapter.setItems(categoryItems);
            updateGridEmptyState();
            gridAdapter.notifyDataSetChanged();
            setCurrentPage(0);
            selectedItems.clear();
            updateOkButton();
        }
        // These resets run for both branches, so every show starts with no selection, the panel
        // collapsed and an empty path stack.
        topBar.setVisibility(View.VISIBLE);
        selectedItems.clear();
        expanded = false;
        pathStack.clear();
        setVisibility(View.VISIBLE);
        // The theme flag takes effect here, so a call to setIsNightTheme shows only at the next
        // show().
        folderAdapter.setSelectMode(nightTheme);
        gridAdapter.setDimmed(nightTheme);
        // Example: screenHeight 1920, gridHeight 807 and statusBarHeight 72 give pickerTop 1041.
        // Any other mode keeps the previous pickerTop.
        if (viewMode == 0 || viewMode == 2) {
            pickerTop = screenHeight - gridHeight - statusBarHeight;
        } else if (viewMode == 1) {
            pickerTop = 0;
        }
        this.setY(pickerTop);
    }

    /**
     * Direction 0 slides the new content in from the left while snapshotView, which holds a
     * picture of the old content, slides out to the right; direction 1 does the reverse. Both run
     * for 300 ms, and other values do nothing.
     */
    void animatePage(int direction) {
        if (direction == 0) {
            listGridLayout.setX(-screenWidth);
            snapshotView.setX(0);
            listGridLayout.animate().translationX(0).setDuration(300).setListener(null);
            snapshotView.animate().translationX(screenWidth).setDuration(300).setListener(null);
        } else if (direction == 1) {
            listGridLayout.setX(screenWidth);
            snapshotView.setX(0);
            listGridLayout.animate().translationX(0).setDuration(300).setListener(null);
            snapshotView.animate().translationX(-screenWidth).setDuration(300).setListener(null);
        }
    }

    public boolean isPickerVisible() {
        return VISIBLE == getVisibility();
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public int getViewMode() {
        return this.viewMode;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return this.fileType;
    }

    public void setHorizonItemNumber(int number) {
    }

    public int getHorizonItemNumber() {
        return 0;
    }

    public void clearPendingItems() {
        pendingItems.clear();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect accept() and
     * updateOkButton().
     */
    public List<String> getAllSelectedItems() {
        return selectedItems;
    }

    public String getSelectedFolder() {
        return this.selectedFolder;
    }

    public String getMappingSelectedFolder() {
        return this.mappingSelectedFolder;
    }

    private void setupAdapters() {
        gridAdapter = new FileGridAdapter(getContext(), this);
        folderAdapter = new FilePickerAdapter(getContext(), this);
        this.gridView.setAdapter(gridAdapter);
        this.gridView.setOnItemClickListener(new MainGridClickListener(this));
        listView.setOnItemClickListener(new PickerItemClickListener(this));
        this.listView.setAdapter(folderAdapter);
        // The status bar and screen sizes must be known before the column width and gridHeight are
        // computed below.
        statusBarHeight = (int) FilePickerUtils.getStatusBarHeight(context);
        measureScreen();
        // These 4 px values must match the 5 * 4 subtracted in getGridColumnWidth, or the four
        // columns will not fit the width.
        int padding = 4;
        gridView.setPadding(padding, 0, padding, padding);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        int itemWidth = getGridColumnWidth();
        gridView.setColumnWidth(itemWidth);
        // 12 px is the 4 px bottom padding plus two 4 px gaps between rows; with itemWidth 265
        // this gives 807.
        gridHeight = 3 * itemWidth + 12;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tall enough to fill the window below the status bar when the panel is dragged to y = 0.
        params.height = screenHeight - statusBarHeight;
        setLayoutParams(params);
    }

    /**
     * context must be an Activity, or the cast fails.
     */
    private int getGridColumnWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four columns after removing five 4 px gaps (two side paddings and three spacings): a
        // width of 1080 gives (1080 - 20) / 4 = 265.
        return (dm.widthPixels - 5 * 4) / 4;
    }

    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isTouchOnVideo = true;
        // Returning false leaves the event unconsumed, so the panel cannot be dragged in modes 1
        // and 2.
        if (viewMode == 1 || viewMode == 2) {
            return false;
        }
        // Obtained lazily on the first event and released at ACTION_UP, so each gesture gets a
        // fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        float rawY = ev.getRawY();
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, 200);
                velocityTracker.getYVelocity();
                // Released near the top, the panel animates to y = 0 and shows the bar; released
                // elsewhere, it stays where it is and the bar stays hidden.
                if (getY() < collapsedHeight + 100) {
                    expanded = true;
                    topBar.setVisibility(View.VISIBLE);
                    this
                            .animate()
                            .translationY(0)
                            .setDuration(200)
                            .setListener(null);
                } else {
                    expanded = false;
                    topBar.setVisibility(View.GONE);
                }
                // Clamps the panel into the range from 0 to the collapsed position.
                if (getY() < 0) {
                    this.setY(0);
                } else if (getY() > screenHeight - gridHeight - statusBarHeight) {
                    this.setY(screenHeight - gridHeight - statusBarHeight);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                isTouchOnVideo = true;
                if (topBar.getVisibility() == View.VISIBLE) {
                    topBar.setVisibility(View.GONE);
                }
                // Follows the finger only while the panel is inside that range; once a move has
                // pushed it outside, later moves are ignored until ACTION_UP clamps it.
                if (getY() >= 0 && getY() <= screenHeight - gridHeight - statusBarHeight) {
                    this.setY(rawY - touchStartY - statusBarHeight);
                }
                break;
            default:
                break;
        }
        // true consumes the event so the gesture keeps coming to this view.
        return isTouchOnVideo;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isTouchOnVideo = false;
        if (viewMode == 1 || viewMode == 2) {
            return isTouchOnVideo;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                touchStartRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawY = ev.getRawY();
                // Movements under 10 px of raw travel are treated as taps or jitter and are not
                // intercepted.
                if (Math.abs(rawY - touchStartRawY) < 10) {
                    break;
                }
                // While collapsed, any drag in either direction is taken once the content is
                // scrolled to its top; while expanded, only a downward drag at the top is taken,
                // so upward drags still scroll the content.
                if (!expanded) {
                    if (isAtListTop()) {
                        isTouchOnVideo = true;
                        break;
                    }
                    break;
                } else if (isAtListTop() && rawY - touchStartRawY > 0) {
                    isTouchOnVideo = true;
                    break;
                }
                break;
            default:
                break;
        }
        return isTouchOnVideo;
    }

    /**
     * Requires the first child to be at adapter position 0 and flush with the top; the grid counts
     * as at its top when that child sits at 4 px. Returns true when neither the list nor the grid
     * is visible.
     */
    public boolean isAtListTop() {
        if (listView.getVisibility() == VISIBLE) {
            View firstVisibleItem = listView.getChildAt(0);
            if (firstVisibleItem == null || listView.getFirstVisiblePosition() != 0) {
                return false;
            }
            return firstVisibleItem.getTop() == 0;
        } else if (gridView.getVisibility() == VISIBLE) {
            View firstVisibleItem = gridView.getChildAt(0);
            if (firstVisibleItem == null || gridView.getFirstVisiblePosition() != 0) {
                return false;
            }
            return firstVisibleItem.getTop() == 4;
        }
        return true;
    }

    /**
     * Chooses a loader and a set of directories from folderType and passes them to the
     * FileScanManager along with copies of the current entries. Case 4 treats title as the single
     * directory, and -1 (used by onBackPressed) falls into the default branch, which joins the
     * screenshot, camera and picture directories. Nothing happens while no FileScanManager is set.
     */
    public void requestPickerData(int folderType, List<FileGridEntry> adapterSnapshot, String title) {
        if (this.pickCallback != null) {
            List<String> filterTypes;
            FileLoader loader;
            switch (folderType) {
                case 0:
                    loader = new FolderListLoader(this, title);
                    filterTypes = FilePickerUtils.findCameraDirs(this.getContext());
                    break;
                case 1:
                    loader = new GalleryLoader(this, title);
                    filterTypes = FilePickerUtils.findPictureDirs(this.getContext());
                    break;
                case 2:
                    loader = new ScreenshotLoader(this, title);
                    filterTypes = FilePickerUtils.findScreenshotDirs(this.getContext());
                    break;
                case 4:
                    loader = new FolderPathLoader(this, title);
                    filterTypes = new ArrayList<>();
                    filterTypes.add(title);
                    break;
                default:
                    loader = new MediaStoreLoader(this, title);
                    filterTypes = new ArrayList<>();
                    filterTypes.addAll(FilePickerUtils.findScreenshotDirs(this.getContext()));
                    filterTypes.addAll(FilePickerUtils.findCameraDirs(this.getContext()));
                    filterTypes.addAll(FilePickerUtils.findPictureDirs(this.getContext()));
                    break;
            }
            int count = adapterSnapshot.size();
            // The scan gets its own list of new FileGridEntry objects, not the caller's adapter list.
            List<FileGridEntry> snapshot = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                snapshot.add(new FileGridEntry(adapterSnapshot.get(i)));
            }
            pickCallback.scanAndLoad(filterTypes, snapshot, loader);
        }
    }

    void updateGridItems(List<FileGridEntry> items) {
        gridAdapter.setItems(items);
        gridAdapter.notifyDataSetChanged();
        updateGridEmptyState();
    }

    /**
     * This method and updateFolderEmptyState share emptyView, so the state shown is decided by
     * whichever of the two ran last.
     */
    final void updateGridEmptyState() {
        if (gridAdapter.getCount() <= 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    final void updateFolderEmptyState() {
        if (folderAdapter.getCount() <= 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    public boolean onBackPressed() {
        // Captures the current content before it changes, so that animatePage(0) can slide the old
        // picture out.
        Bitmap bitmap = getContentViewBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            snapshotView.setImageBitmap(bitmap);
        }
        // Pending thumbnails belong to the content that is about to be replaced.
        pauseThumbnailLoading();

        // true tells the caller there is no level left to go back to on this page.
        if (currentPage == 0) {
            return true;
        }

        if (currentPage == 1) {
            // For type 4, page 1 browses directories. Example: a stack of [/a, /a/b] lists /a,
            // titles the bar "a" and leaves [/a]; a stack of one path returns to the storage-wide
            // listing; an empty stack returns to the grid on page 0 and starts a new scan.
            if (fileType == 4) {
                if (pathStack.size() > 1) {
                    String parentPath = pathStack.get(pathStack.size() - 2);
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    folderAdapter.setItems(FilePickerUtils.listDirectoryContents(context, parentPath));
                    updateFolderEmptyState();
                    folderAdapter.notifyDataSetChanged();
                    setTopBarTextView(parentPath);
                    pathStack.remove(pathStack.size() - 1);
                } else if (pathStack.size() == 1) {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    folderAdapter.setItems(FilePickerUtils.listAllStorageContents(context));
                    updateFolderEmptyState();
                    folderAdapter.notifyDataSetChanged();
                    pathStack.clear();
                    setTopBarTextView(getResources().getString(com.syvafen.mail.R.string.fp_gallery_item_sd));
                } else {
                    setCurrentPage(0);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    List<FileEntry> rawItems = getItemsForType(fileType);
                    List<FileGridEntry> categorized = FilePickerUtils.buildCategoryItems(rawItems);
                    gridAdapter.setItems(categorized);
                    updateGridEmptyState();
                    gridAdapter.notifyDataSetChanged();
                    collapsePicker();
                    String title = context.getResources().getString(com.syvafen.mail.R.string.fp_add_attachment);
                    setTopBarTextView(title);
                    requestPickerData(-1, categorized, title);
                }
            }
            else if (fileType == 5) {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                List<FileItem> storageItems = FilePickerUtils.getStorageEntries(this.getContext());
                if (pathStack.size() > 1) {
                    String parentPath = pathStack.get(pathStack.size() - 2);
                    folderAdapter.setItems(FilePickerUtils.listSubfolders(context, parentPath));
                    folderAdapter.setItems(FilePickerUtils.listSubfolders(context, parentPath));
                    setTopBarTextView(parentPath);
                    for (FileItem item : storageItems) {
                        if (item.getPath().equals(parentPath)) {
                            setTopBarTextView(item.getName());
                            break;
                        }
                    }
                    pathStack.remove(pathStack.size() - 1);
                    setTopBarOKEnable4FolderPick(true);
                } else if (pathStack.size() == 1) {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (storageItems.size() > 1) {
                        folderAdapter.setItems(storageItems);
                        setTopBarOKEnable4FolderPick(false);
                        setTopBarTextView(this.context.getResources().getString(com.syvafen.mail.R.string.fp_pick_folder));
                    } else if (storageItems.size() == 1) {
                        folderAdapter.setItems(FilePickerUtils.listSubfolders(this.context, storageItems.get(0).getPath()));
                        setTopBarOKEnable4FolderPick(true);
                        setTopBarTextView(storageItems.get(0).getName());
                    } else {
                        // With no storage there is nothing to return to, so the caller handles the
                        // back press; the slide animation is skipped.
                        return true;
                    }
                    pathStack.clear();
                } else {
                    return true;
                }
                updateFolderEmptyState();
                folderAdapter.notifyDataSetChanged();
            } else {
                setCurrentPage(0);
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                List<FileEntry> rawItems = getItemsForType(fileType);
                List<FileGridEntry> categorized = FilePickerUtils.buildCategoryItems(rawItems);
                gridAdapter.setItems(categorized);
                updateGridEmptyState();
                String title = context.getResources().getString(com.syvafen.mail.R.string.fp_add_attachment);
                setTopBarTextView(title);
                requestPickerData(-1, categorized, title);
            }
            gridAdapter.notifyDataSetChanged();
        }
        else if (currentPage == 2) {
            // Returns to the folder list, whose adapter still holds the items from page 1.
            setCurrentPage(1);
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            folderAdapter.notifyDataSetChanged();
            updateFolderEmptyState();
        }
        else if (currentPage == 3) {
            // Page 3 walks up through folder grids; after the last level it returns to the type 1
            // folder list and starts a folder scan, and with an empty stack it goes back to the
            // category grid.
            if (pathStack.size() > 1) {
                pathStack.remove(pathStack.size() - 1);
                List<FileGridEntry> entries = FilePickerUtils.listFilesInFolder(context, fileType, pathStack.get(pathStack.size() - 1));
                gridAdapter.setItems(entries);
                gridAdapter.notifyDataSetChanged();
                updateGridEmptyState();
                setCurrentPage(3);
            } else if (pathStack.size() == 1) {
                pathStack.remove(pathStack.size() - 1);
                List<FileGridEntry> entries = FilePickerUtils.listFolders(context, 1);
                gridAdapter.setItems(entries);
                gridAdapter.notifyDataSetChanged();
                updateGridEmptyState();
                setCurrentPage(3);
                String title = context.getResources().getString(com.syvafen.mail.R.string.fp_gallery_item_gallery);
                setTopBarTextView(title);
                requestPickerData(0, entries, title);
            } else {
                setCurrentPage(0);
                List<FileEntry> rawItems = getItemsForType(fileType);
                List<FileGridEntry> entries = FilePickerUtils.buildCategoryItems(rawItems);
                gridAdapter.setItems(entries);
                gridAdapter.notifyDataSetChanged();
                updateGridEmptyState();
                collapsePicker();
                String title = context.getResources().getString(com.syvafen.mail.R.string.fp_add_attachment);
                setTopBarTextView(title);
                requestPickerData(-1, entries, title);
            }
        }
        // Slides in from the left, as for backward navigation; false means the back press was
        // handled here.
        if (isPickerVisible()) {
            animatePage(0);
        }
        return false;
    }

    private void collapsePicker() {
        // Only mode 2 collapses, and only while expanded, by animating down to the collapsed
        // position.
        if (viewMode == 2 && expanded) {
            pickerView
                    .animate()
                    .translationY(screenHeight - gridHeight - statusBarHeight)
                    .setDuration(200)
                    .setListener(null);
            expanded = false;
        }
    }

    final void setCurrentPage(int i) {
        this.currentPage = i;
    }

    @Override
    public boolean accept(String path) {
        return selectedItems.contains(path);
    }

    final Bitmap getContentViewBitmap() {
        // Turning the cache off and on again throws away any old cache, so the bitmap shows the
        // content as it is now; the result can be null.
        listGridLayout.setDrawingCacheEnabled(false);
        if (listGridLayout.willNotCacheDrawing()) {
            listGridLayout.setWillNotCacheDrawing(false);
        }
        listGridLayout.setDrawingCacheEnabled(true);
        return listGridLayout.getDrawingCache();
    }

    public void reset() {
        // Stops the shared thumbnail work and the scan executor and drops the selection; the
        // thumbnail singleton is shut down for every user of that context.
        ThumbnailManager.getInstance(this.context).shutdown();
        clearPendingItems();
        selectedItems.clear();
        if (pickCallback != null) {
            pickCallback.shutdownExecutor();
        }
    }

    public void pauseThumbnailLoading() {
        ThumbnailManager.getInstance(this.context).cancelAll();
    }

    /**
     * The query is limited to the storage roots and to the current fileType.
     */
    public Loader<Cursor> createImageLoader() {
        List<String> roots = FilePickerUtils.getStorageRoots(context);
        return FilePickerUtils.createImageLoader(context, roots, fileType);
    }

    public void onImageCursorLoaded(Cursor cursor) {
        // Cancels pending thumbnails and rebuilds the grid only while page 0 is shown and every
        // list the type needs has loaded; type 3, for example, waits for both the image and video
        // callbacks.
        imageItems = FilePickerUtils.readMediaItems(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        imagesLoaded = true;
        if (currentPage == 0 && isTypeReady(this.fileType)) {
            pauseThumbnailLoading();
            List<FileGridEntry> entries = FilePickerUtils.buildCategoryItems(getItemsForType(fileType));
            gridAdapter.setItems(entries);
            updateGridEmptyState();
            gridAdapter.notifyDataSetChanged();
        }
    }

    public Loader<Cursor> createVideoLoader() {
        List<String> roots = FilePickerUtils.getStorageRoots(context);
        return FilePickerUtils.createVideoLoader(context, roots, fileType);
    }

    public void onVideoCursorLoaded(Cursor cursor) {
        // Mirrors onImageCursorLoaded for videos; whichever of the two callbacks arrives second
        // refreshes the grid for types 3 and 4.
        videoItems = FilePickerUtils.readMediaItems(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        videoLoaded = true;
        if (currentPage == 0 && isTypeReady(fileType)) {
            pauseThumbnailLoading();
            List<FileGridEntry> entries = FilePickerUtils.buildCategoryItems(getItemsForType(fileType));
            gridAdapter.setItems(entries);
            updateGridEmptyState();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Types 3 and 4 merge images and videos. Other types, such as folder pick, yield an empty
     * list. The result is a new list sorted by SelectableItemTimeComparator.
     */
    List<FileEntry> getItemsForType(int type) {
        List<FileEntry> result = new ArrayList<>();
        switch (type) {
            case 1:
                // Only entries whose isSelectable() is true are kept.
                result.addAll(getSelectableItems(imageItems));
                break;
            case 2:
                result.addAll(getSelectableItems(videoItems));
                break;
            case 3:
                result.addAll(getSelectableItems(imageItems));
                result.addAll(getSelectableItems(videoItems));
                break;
            case 4:
                result.addAll(getSelectableItems(imageItems));
                result.addAll(getSelectableItems(videoItems));
                break;
            default:
                break;
        }
        Collections.sort(result, new SelectableItemTimeComparator(this));
        return result;
    }

    private List<FileEntry> getSelectableItems(List<FileEntry> entries) {
        // Keeps the input order; an empty input gives an empty list.
        int count = entries.size();
        List<FileEntry> selectable = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (entries.get(i).isSelectable()) {
                selectable.add(entries.get(i));
            }
        }
        return selectable;
    }

    private boolean isTypeReady(int type) {
        // Types 5 and unknown values are never ready, so the cursor callbacks do not rebuild the
        // grid for them.
        boolean ready;
        switch (type) {
            case 1:
                ready = imagesLoaded;
                break;
            case 2:
                ready = videoLoaded;
                break;
            case 3:
                if (imagesLoaded && videoLoaded) {
                    ready = true;
                } else {
                    ready = false;
                }
                break;
            case 4:
                if (imagesLoaded && videoLoaded) {
                    ready = true;
                } else {
                    ready = false;
                }
                break;
            default:
                ready = false;
                break;
        }
        return ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Shows only the last path segment: "/storage/emulated/0/DCIM" becomes "DCIM" and a trailing
     * separator leaves an empty title, while null and separator-free text pass through unchanged.
     */
    public void setTopBarTextView(String title) {
        if (title != null) {
            int index = title.lastIndexOf(File.separator);
            if (index != -1) {
                title = title.substring(index + 1);
            }
        }
        titleView.setText(title);
    }

    public void updateOkButton() {
        // A disabled OK is dimmed to 10% opacity rather than hidden.
        if (this.selectedItems.size() > 0) {
            this.okButton.setEnabled(true);
            this.okButton.setAlpha(1.0F);
        } else {
            this.okButton.setEnabled(false);
            this.okButton.setAlpha(0.1F);
        }
    }

    /**
     * Uses the same look as updateOkButton, but the caller decides the state instead of the
     * selection count.
     */
    public void setTopBarOKEnable4FolderPick(boolean enable) {
        if (enable) {
            this.okButton.setEnabled(true);
            this.okButton.setAlpha(1.0F);
        } else {
            this.okButton.setEnabled(false);
            this.okButton.setAlpha(0.1F);
        }
    }

    public void setIsNightTheme(boolean isNight) {
        this.nightTheme = isNight;
    }
}
