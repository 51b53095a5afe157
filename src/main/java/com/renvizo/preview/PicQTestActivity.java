/*
 * Debug screen that lists picture-queue tasks from PicQScheduler, keeping each one as a TaskState
 * row in a map even after the scheduler drops it. refreshTasks merges the scheduler's current list
 * into the map, marks missing tasks inactive, copies the rows into the adapter and flags the
 * executing task. Completion events arrive through EventBus on the main thread, record success or
 * failure, and trigger the same refresh. Each row shows a status, a source thumbnail (requested
 * from the scheduler when no local file is known yet) and the result picture. The task id stored
 * on each holder lets late thumbnail loads be ignored once the row has been recycled.
 */
package com.renvizo.preview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.preview.queue.PicQScheduler;

import b7.PicQFailureAction;
import b7.PicQTask;
import b7.PicQTaskEvent;
import j3.CameraLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Debug helper: lists the {@link PicQScheduler} tasks (active ones plus those finished while this
 * screen is open) with their status and thumbnails. Listens to {@link PicQTaskEvent} to record
 * completion results.
 */
public class PicQTestActivity extends AppCompatActivity {

    public static final int FLAG_NONE = 0x00;

    /** Accumulated task state (key = task id). */
    public static final class TaskState {
        /** task snapshot, refreshed with the latest. */
        public volatile PicQTask task;
        /** active: still returned by the scheduler's task list. */
        public volatile boolean active;
        /** completion result; null while in flight. */
        @Nullable public volatile Boolean lastResult;

        public TaskState(PicQTask task, boolean active) {
            this.task = task;
            this.active = active;
        }
    }

    /** key = task id, LinkedHashMap keeps insertion order for row stability. */
    public final LinkedHashMap<String, TaskState> taskStates = new LinkedHashMap<>();
    /**
     * Created in onCreate before the first refreshTasks call, which writes into it.
     */
    public PicQAdapter adapter;
    public TextView emptyView;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity_pic_q_test);

        Toolbar toolbar = findViewById(R.id.preview_picq_test_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.preview_picq_test_title);
        }

        RecyclerView recyclerView = findViewById(R.id.preview_picq_test_list);
        emptyView = findViewById(R.id.preview_picq_test_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PicQAdapter();
        recyclerView.setAdapter(adapter);

        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshTasks();
    }

    @Override
    public final void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Task completed: record the result as final state and refresh the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicQTaskEvent(PicQTaskEvent event) {
        // Events that arrive while the activity is finishing are dropped, so no list work runs on
        // a closing screen.
        if (isFinishing()) return;
        CameraLog.appendAndLog(new StringBuilder("onPicQTaskEvent taskId=").append(event.task.id).append(" success="),
                event.success, "PicQTestActivity", null);
        PicQTask task = event.task;
        TaskState state = taskStates.get(task.id);
        // An event for an unseen task adds it as inactive, but the refresh below sets it back to
        // active if the scheduler still lists that id.
        if (state == null) {
            // Task not seen yet: insert the snapshot as final state.
            state = new TaskState(task, false);
            taskStates.put(task.id, state);
        } else {
            state.task = task;
            state.active = false;
        }
        // lastResult is set in both branches and nothing resets it to null later, even if the task
        // becomes active again.
        state.lastResult = event.success;
        refreshTasks();
    }

    /**
     * The order of steps matters: the scheduler list is merged first, then rows it no longer lists
     * are marked inactive, and only then is the adapter list rebuilt. Example: the map holds A and
     * B and the scheduler returns B and C; A becomes inactive, B gets the fresh snapshot, C is
     * appended, and the rows read A, B, C.
     */
    public final void refreshTasks() {
        PicQScheduler scheduler = PicQScheduler.getInstance();
        List<PicQTask> activeTasks = scheduler.getAll();
        Set<String> activeIds = new HashSet<>();
        for (PicQTask task : activeTasks) {
            activeIds.add(task.id);
            TaskState state = taskStates.get(task.id);
            if (state == null) {
                taskStates.put(task.id, new TaskState(task, true));
            } else {
                // sync the snapshot so status / thumbnail use the latest values.
                state.task = task;
                state.active = true;
            }
        }
        // Tasks missing from the scheduler's list are done.
        for (TaskState state : taskStates.values()) {
            if (!activeIds.contains(state.task.id)) {
                state.active = false;
            }
        }

        // Rebuild the list in map order.
        List<TaskState> items = new ArrayList<>(taskStates.values());
        // The adapter keeps its own list and receives a copy of the map values, so it reflects the
        // map only as of this call.
        adapter.items.clear();
        adapter.items.addAll(items);

        // The empty text shows only when no task has been seen since this screen opened, because
        // finished tasks stay in the list.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        PicQTask executing = scheduler.getExecuting();
        String executingId = executing != null ? executing.id : null;
        for (TaskState state : items) {
            if (!state.active) continue;
            PicQTask t = state.task;
            // Active task without a local source file: request it from the scheduler.
            if (t.localFilePath == null) {
                final String taskId = t.id;
                final long generation = t.generation;
                // Only active rows without a local path ask the scheduler for one. The success
                // callback ignores the returned path and just rebinds that row, finding it by
                // TaskState identity, since TaskState does not override equals. An index of -1
                // means the row is gone, and nothing is notified.
                scheduler.requestLocalFile(generation,
                        localFilePath -> {
                            int index = adapter.items.indexOf(taskStates.get(taskId));
                            if (index >= 0) {
                                adapter.notifyItemChanged(index);
                            }
                        },
                        error -> CameraLog.appendAndLog(new StringBuilder("requestLocalFile failed taskId=")
                                .append(taskId).append(" generation="), generation, "PicQTestActivity", null));
            }
        }

        // The executing id is applied together with a full rebind, so every row recomputes whether
        // it is executing.
        adapter.selectedTaskId = executingId;
        adapter.notifyDataSetChanged();
    }

    public final class PicQAdapter extends RecyclerView.Adapter<PicQTestActivity.PicQAdapter.PicQViewHolder> {

        public final ArrayList<TaskState> items = new ArrayList<>();
        /** Currently-executing task id. */
        @Nullable
        public String selectedTaskId;

        @NonNull
        @Override
        public final PicQViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.preview_item_pic_q_test_row, parent, false);
            return new PicQViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull PicQViewHolder holder, int position) {
            // A reused holder may still show or be loading images of its previous task, so both
            // image targets are cleared before binding.
            Glide.with(holder.itemView).clear(holder.srcView);
            Glide.with(holder.itemView).clear(holder.dstView);
            holder.srcView.setImageDrawable(null);
            holder.dstView.setImageDrawable(null);

            TaskState state = items.get(position);
            PicQTask task = state.task;
            String status;
            // An inactive row reads failed only when lastResult is exactly false. A task that left
            // the scheduler without a completion event has a null result and reads completed.
            if (!state.active) {
                // Done: failed if the result is false, otherwise completed.
                status = (state.lastResult != null && !state.lastResult)
                        ? getString(R.string.preview_picq_status_failed)
                        : getString(R.string.preview_picq_status_completed);
            } else {
                boolean isSelected = selectedTaskId != null && selectedTaskId.equals(task.id);
                // hasPicture = result path present and the file exists and is non-empty.
                String picturePath = task.picturePath;
                boolean hasPicture = picturePath != null && !picturePath.isEmpty();
                if (hasPicture) {
                    File file = new File(picturePath);
                    // The path counts only if it names an existing regular file with at least one
                    // byte, so an empty or missing file leaves the task pending.
                    hasPicture = file.isFile() && file.length() > 0;
                }
                // Precedence is executing, then completed, then pending. Example: the executing
                // task shows executing even when its picture file already exists, while any other
                // task with a non-empty picture file shows completed.
                if (isSelected) {
                    status = getString(R.string.preview_picq_status_executing);
                } else if (hasPicture) {
                    status = getString(R.string.preview_picq_status_completed);
                } else {
                    status = getString(R.string.preview_picq_status_pending);
                }
            }
            holder.statusView.setText(status);

            // The id is stored before any thumbnail request, so both the immediate and the later
            // asynchronous loadThumbnail calls compare against this binding.
            holder.taskId = task.id;
            String localFile = task.localFilePath;
            if (localFile != null && !localFile.isEmpty()) {
                loadThumbnail(PicQTestActivity.this, holder, task.id, localFile);
            } else {
                // No local source file yet: request it and load the thumbnail when it arrives.
                final String taskId = task.id;
                final long generation = task.generation;
                // Every bind of a row without a local file asks the scheduler again, separately
                // from the request made in refreshTasks.
                PicQScheduler.getInstance().requestLocalFile(generation,
                        localFilePath -> loadThumbnail(PicQTestActivity.this, holder, taskId, localFilePath),
                        new PicQFailureAction(generation, 1));
            }

            // dstView displays the result picture.
            String filePath = task.picturePath;
            // The result picture loads only when a path is set; otherwise dstView stays empty from
            // the clearing above.
            if (filePath != null && !filePath.isEmpty()) {
                Glide.with(holder.itemView)
                        .as(Drawable.class)
                        .load(new File(filePath))
                        .dontAnimate()
                        .into(holder.dstView);
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onViewRecycled(@NonNull PicQViewHolder holder) {
            Glide.with(holder.itemView).clear(holder.srcView);
            Glide.with(holder.itemView).clear(holder.dstView);
            holder.srcView.setImageDrawable(null);
            holder.dstView.setImageDrawable(null);
            // Setting the id to null makes any thumbnail callback for the old task fail the id
            // check in loadThumbnail.
            holder.taskId = null;
        }

        public final class PicQViewHolder extends RecyclerView.ViewHolder {

            public final ImageView srcView;
            public final ImageView dstView;
            public final TextView statusView;
            /** taskId captured at bind, used to drop stale thumbnail loads. */
            @Nullable
            public String taskId;

            public PicQViewHolder(@NonNull View itemView) {
                super(itemView);
                srcView = itemView.findViewById(R.id.preview_picq_src);
                dstView = itemView.findViewById(R.id.preview_picq_dst);
                statusView = itemView.findViewById(R.id.preview_picq_status);
            }
        }
    }

    /** Load the source thumbnail into srcView if the holder is still bound to {@code taskId}. */
    public static void loadThumbnail(PicQTestActivity activity, PicQAdapter.PicQViewHolder holder,
            String taskId, String localFilePath) {
        // recycled to another task: drop the stale thumbnail.
        if (!taskId.equals(holder.taskId)) return;
        Glide.with(holder.itemView)
                .as(Drawable.class)
                .load(new File(localFilePath))
                .dontAnimate()
                .into(holder.srcView);
    }
}
