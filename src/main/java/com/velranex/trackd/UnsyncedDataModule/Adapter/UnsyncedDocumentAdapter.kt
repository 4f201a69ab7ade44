/*
 * Shows each unsynced document path as an image tile with a progress bar, both handed to
 * SupportMethodsKotlin, and opens the file through the same helper when the tile is tapped.
 */
package com.velranex.trackd.UnsyncedDataModule.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.velranex.trackd.R
import com.velranex.trackd.Support.SupportMethodsKotlin

/**
 * mcontext is used only to open a file when a tile is tapped.
 */
class UnsyncedDocumentAdapter(private val unSyncedDocumentListCopy: ArrayList<String>, private val mcontext: Context) : RecyclerView.Adapter<UnsyncedDocumentAdapter.RecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.unsynced_document_item, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        var imagepath = unSyncedDocumentListCopy[position]
        // Removes the leading space left by splitting "a.jpg, b.jpg" on
        // commas, so " b.jpg" becomes "b.jpg". Spaces inside a path are kept.
        imagepath = imagepath.trimStart(' ')
        // A new SupportMethodsKotlin is created on each bind and on each click; here it gets the
        // image view, the trimmed path and the progress bar.
        SupportMethodsKotlin().changeIconAttachemntLocally(holder.ivDocumentView, imagepath, holder.pbProgressBar)

        holder.ivDocumentView.setOnClickListener {
            // Uses the same trimmed path as the thumbnail.
            SupportMethodsKotlin().loadFileWithLocalPath(imagepath,   mcontext)
        }

    }

    override fun getItemCount(): Int {
        return unSyncedDocumentListCopy.size
    }

    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val ivDocumentView: ImageView = itemView.findViewById(R.id.ivUnsyncedDocumentItem)
         val pbProgressBar: ProgressBar = itemView.findViewById(R.id.pbProgressBar)

    }
}
