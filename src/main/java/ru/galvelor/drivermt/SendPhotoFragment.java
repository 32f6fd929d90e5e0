/*
 * Keeps the picked photos in one list that backs the adapter, plus a set of selected photos that
 * matters only while selectionMode is on. A long click enters selection mode and switches the
 * activity's FAB to a delete icon. The FAB then calls addPhoto, which either deletes the selection
 * or opens the picker, and onActivityResult appends what was picked. sendPhotos zips the list into
 * the cache directory, offers the archive through a share chooser, and reports the archive name to
 * the server, clearing the list only when the server accepts the report. The host activity is cast
 * to MainActivity throughout.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.adapters.ImageAdapter;
import app.driver.MediaUtils;
import app.shipping.Attachment;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.galvelor.drivermt.UI.EmptyRecyclerView;

/**
 * Photos of a skip for its dispatcher: the driver picks them, may select and delete some, and
 * shares them packed in one archive whose name is reported for the skip.
 */
public class SendPhotoFragment extends Fragment {

    private static final String ARGUMENT_SKIP_ID = "ARGUMENT_SKIP_ID";
    private static final String ARGUMENT_DISPATCHER = "ARGUMENT_DISPATCHER";
    private static final int REQUEST_PICK_PHOTOS = 44;
    private static final String FILE_PROVIDER = "ru.galvelor.drivermt.fileprovider";

    /**
     * The adapter is given this list. Each addition here is followed by notifyItemInserted so that
     * its row appears.
     */
    private final List<Attachment> photos = new ArrayList<>();
    /**
     * A HashSet relies on Attachment's equals and hashCode, so two equal attachments are selected
     * and deselected together.
     */
    private final Set<Attachment> selected = new HashSet<>();
    private boolean selectionMode;
    private ImageAdapter adapter;

    /**
     * Both values go into the fragment's argument Bundle, so they survive the system recreating
     * the fragment.
     */
    public static SendPhotoFragment newInstance(String skipId, String dispatcher) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_SKIP_ID, skipId);
        args.putString(ARGUMENT_DISPATCHER, dispatcher);
        SendPhotoFragment fragment = new SendPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyRecyclerView photoList = view.findViewById(R.id.rv_images);
        photoList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The selection is drawn as the row's activated state, and a long click starts selecting.
        adapter = new ImageAdapter(getContext(), photos) {
            @Override
            public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // The position is read when the click happens, not when the row was bound, so it
                // still matches after earlier rows were inserted or removed.
                holder.itemView.setOnLongClickListener(v -> {
                    selectionMode = true;
                    ((MainActivity) getActivity()).setFabDeleteIcon();
                    toggleSelection(holder.getAdapterPosition());
                    return true;
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(ImageViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Set again on every bind, because a recycled view keeps the activated state of
                // the row it showed before.
                holder.itemView.setActivated(selected.contains(photos.get(position)));
            }
        };
        // Outside selection mode, a plain click does nothing here.
        adapter.setOnItemClickListener((v, position) -> {
            if (selectionMode) {
                toggleSelection(position);
            }
        });
        photoList.setEmptyView(view.findViewById(R.id.empty_view));
        photoList.setAdapter(adapter);
    }

    private void toggleSelection(int position) {
        Attachment photo = photos.get(position);
        // remove returns false when the photo was not selected, so one call either deselects it or
        // falls through and selects it.
        if (!selected.remove(photo)) {
            selected.add(photo);
        }
        // Only the touched row is rebound, which redraws its activated state.
        adapter.notifyItemChanged(position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void exitSelectionMode() {
        selectionMode = false;
        selected.clear();
        // All rows are rebound so that every highlight is cleared.
        adapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).showPhotoAddIcon();
    }

    /**
     * The FAB: it deletes the selected photos in selection mode, and otherwise lets the driver pick
     * more.
     */
    public void addPhoto() {
        if (selectionMode) {
            // Walks backwards so that, if removeImage drops index i from the list, the indexes
            // still to be checked keep their places. With photos at 0, 1 and 2, and 0 and 2
            // selected, it removes 2 and then 0.
            for (int i = photos.size() - 1; i >= 0; i--) {
                if (selected.contains(photos.get(i))) {
                    adapter.removeImage(i);
                }
            }
            // Leaving selection mode empties the set, which may still hold the removed photos, and
            // puts back the add icon.
            exitSelectionMode();
            return;
        }
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which then arrive as
        // ClipData.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a null result leaves the list unchanged.
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // A multiple pick arrives as ClipData, and a single pick may arrive only through getData,
        // so both are checked, ClipData first.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The archive reads each photo from the file that the attachment's uri names.
        for (Uri uri : uris) {
            Attachment photo = new Attachment(Uri.fromFile(new File(MediaUtils.getPathFromUri(getContext(), uri))));
            photo.setName(MediaUtils.getFileName(uri, getContext()));
            // The mime type is asked for the original content uri, not the file uri stored in the
            // attachment. It may be null when the resolver does not know the type.
            photo.setMimeType(getContext().getContentResolver().getType(uri));
            photos.add(photo);
            // Each new row is announced at the last index as soon as it is appended.
            adapter.notifyItemInserted(photos.size() - 1);
        }
    }

    /**
     * Packs the listed photos into one archive and reports its name for the skip.
     */
    public void sendPhotos() {
        // With nothing listed, no archive is made and nothing is reported to the server.
        if (photos.isEmpty()) {
            Toast.makeText(getContext(), "Нет фото для отправки", Toast.LENGTH_SHORT).show();
            return;
        }
        String skipId = getArguments().getString(ARGUMENT_SKIP_ID);
        // The name joins the skip id and the current local time to the second, so two sends of the
        // same skip within one second produce the same name.
        String archiveName = "skip_" + skipId + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMANY).format(new Date()) + ".zip";
        // getUriForFile below throws IllegalArgumentException unless the FileProvider's configured
        // paths cover this cache directory.
        File archive = new File(getContext().getCacheDir(), archiveName);
        try {
            MediaUtils.zipFiles(photos, archive.getPath());
        } catch (IOException e) {
            showResult("Не удалось упаковать фото", e.getMessage());
            return;
        }
        // The app has no upload of its own: the driver sends the archive with an app of his choice.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), FILE_PROVIDER, archive))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Отправить фото"));
        ((MainActivity) getActivity()).hideFab();
        // The name is reported as soon as the chooser opens, without waiting to learn whether the
        // driver actually sent the archive.
        ApplicationMT.getApi().sendSentArchiveName(archiveName, skipId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful report clears the list. On an error code or a failure the
                // photos stay, ready for another try.
                if (response.isSuccessful()) {
                    adapter.clearImages();
                    showResult("Фото отправлены", "Архив: " + archiveName);
                } else {
                    showResult("Ошибка при отправке фото", "Код ошибки: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                showResult("Ошибка при отправке фото", e.getMessage());
            }
        });
    }

    private void showResult(String title, String message) {
        // The callback can arrive after the fragment has left its activity. In that case no dialog
        // is shown and the selection state is left as it is.
        if (getActivity() == null) {
            return;
        }
        // Leaving selection mode puts back the add icon, and the FAB picks again instead of deleting.
        exitSelectionMode();
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setNegativeButton("ОК", null).show();
    }

    /**
     * Shows the dispatcher string passed to newInstance as the photos' recipient.
     */
    public void showRecipient() {
        new AlertDialog.Builder(getActivity()).setTitle("Получатель фото")
                .setMessage(getArguments().getString(ARGUMENT_DISPATCHER))
                .setNegativeButton("ОК", null).show();
    }
}
