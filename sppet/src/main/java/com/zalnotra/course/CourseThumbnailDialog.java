/*
 * DialogFragment that builds its dialog by hand. It reads the current document from
 * WhiteBoradManager once, titles the dialog with the file name and fills a four-column grid with
 * one numbered cell per page. A tap asks WhiteBoradConfig to jump to that page and closes the
 * dialog. The page count is fixed at creation, so later changes to the document show only when the
 * dialog is opened again.
 */
package com.zalnotra.course;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.zalnotra.R;

/** The pages of the document shown, one cell each; a tap turns the whiteboard to that page. */
public class CourseThumbnailDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireContext());
        // Inflated with a null parent because the dialog has no content yet, so layout params on
        // the layout's root are not applied.
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.tk_layout_course_thumbnail, null);
        ShareDoc doc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        // No document gives 0 cells, while a document reporting 0 or fewer pages still gets one:
        // pagenum 0 gives 1 cell, pagenum 5 gives 5.
        final int pages = doc == null ? 0 : Math.max(1, doc.getPagenum());
        ((TextView) content.findViewById(R.id.tv_thumbnail_title)).setText(doc == null ? "" : doc.getFilename());
        RecyclerView grid = content.findViewById(R.id.rv_thumbnail);
        grid.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tk_item_thumbnail, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                ((TextView) holder.itemView.findViewById(R.id.tv_thumbnail_page)).setText(String.valueOf(position + 1));
                holder.itemView.setOnClickListener(v -> {
                    WhiteBoradConfig.getsInstance().skipToPageNum(position + 1);
                    // This is the fragment's own dismiss, so the fragment and its dialog close
                    // together.
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return pages;
            }
        });
        dialog.setContentView(content);
        return dialog;
    }
}
