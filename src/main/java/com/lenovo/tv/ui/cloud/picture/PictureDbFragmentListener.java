/*
 * Adapts PictureDbFragment to BaseQuickAdapter callbacks. Clicks and long clicks always go to the
 * fragment's item handlers, whatever the kind. Load-more uses kind: 2 goes to the list page
 * loader, and any other value goes to the grid loader, including the 3 the fragment passes.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class PictureDbFragmentListener  implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
   public final PictureDbFragment fragment;
   public final int kind;
   public PictureDbFragmentListener(PictureDbFragment fragment, int kind) {
      this.kind=kind;
      this.fragment=fragment;
   }


   @Override
   public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      PictureDbFragment.handleItemClick(fragment,adapter,view,position);
   }

   @Override
   public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
      return PictureDbFragment.handleItemLongClick(fragment,adapter,view,position);
   }

   @Override
   public void onLoadMoreRequested() {
      switch(kind){
         case 2: PictureDbFragment.onListLoadMore(fragment); return;
         default: PictureDbFragment.onGridLoadMore(fragment); return;
      }
   }
}
