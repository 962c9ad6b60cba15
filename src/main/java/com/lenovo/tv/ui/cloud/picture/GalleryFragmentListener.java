/*
 * Forwards adapter item clicks and long clicks to static GalleryFragment handlers, choosing by
 * kind independently per callback: kind 0 sends clicks to the list handler but long clicks to the
 * grid handler, kind 1 does the reverse, and any other kind sends both to the grid handlers.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class GalleryFragmentListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
   public final int kind;
   public final GalleryFragment fragment;
   public GalleryFragmentListener(GalleryFragment fragment, int kind) {
      this.kind=kind;
      this.fragment=fragment;
   }
   @Override
   public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      switch(kind){
         case 0: GalleryFragment.onListItemClick(fragment,adapter,view,position);break;
         default: GalleryFragment.onGridItemClick(fragment,adapter,view,position);break;
      }
   }

   @Override
   public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
      switch(kind){
         case 1: return GalleryFragment.onListItemLongClick(fragment,adapter,view,position);
         default: return GalleryFragment.onGridItemLongClick(fragment,adapter,view,position);
      }
   }
}
