/*
 * Binds a list of course resources to rows that show an icon by document type, a title, a size and
 * a circular download control, with each row's state read from the download records in the
 * database. Rows register their progress bar and button in application-wide maps keyed by resource
 * id, so the download callbacks can update whatever row currently shows that resource. A row tap
 * toggles the resource between none, waiting and downloading, or, once complete, offers to delete
 * it. Tapping the text opens a completed file in a viewer. After any download succeeds, fails or
 * is cancelled, waiting records are started while no download is recorded as active.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Download_resource;
import com.callerix.cloudclassroom_gaojian.bean.Resource;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadManager;
import com.callerix.cloudclassroom_gaojian.download.DownloadService;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.PDFActivity;
import com.callerix.cloudclassroom_gaojian.view.RoundProgressBar;
import com.callerix.pdf.MuPDFActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DownLoadCourseAdapter extends BaseAdapter {

    private Activity ctx;
    private List<Resource> data;
    private MyDbHelper dbHelper;
    private BitmapUtils bitmapUtil;
    /**
     * Status codes as stored in the download records: 0 none, 1 downloading, 2 waiting, 3
     * complete.
     */
    int DOWNLOADING = 1;
    int WAIT = 2;
    int NO_DOWNLOAD = 0;
    int DOWNLOAD_COMPLETE = 3;
    /**
     * These three maps come from static fields on MyApplication, so every adapter instance reads
     * and writes the same entries.
     */
    private Map<String, RoundProgressBar> pbMaps;
    private Map<String, ImageView> ivMaps;
    /**
     * This static field is reassigned on each construction to the shared application map, and
     * handlers are looked up here by resource id when cancelling.
     */
    public static Map<String, HttpHandler<File>> downloadHandlers;
    private NetWorkUtil netWorkUtil;//网络
    private DownloadManager downloadManager; //下载
    /**
     * When false, deleting a completed item also drops its row from the list.
     */
    protected boolean isonline=true;

    public DownLoadCourseAdapter(Activity ctx, List<Resource> data) {
        this.ctx = ctx;
        this.data = data;
        dbHelper = MyDbHelper.getInstance(ctx);
        bitmapUtil = BitmapHelp.getBitmapUtils(ctx);
        bitmapUtil.configDefaultLoadFailedImage(R.drawable.course_bg_g);
        bitmapUtil.configDefaultLoadingImage(R.drawable.course_bg_g);
        pbMaps = MyApplication.pbMaps_r;
        ivMaps = MyApplication.ivMaps_r;
        downloadHandlers = MyApplication.downloadHandlers_r;
        netWorkUtil = NetWorkUtil.getInstance(ctx);
        downloadManager = DownloadService.getDownloadManager(ctx);

        // 有网络时继续第一个等待中的下载
        if (netWorkUtil.isNetworkAvailable()) {
            List<Download_resource> downloadPause = dbHelper.getWaitDownload();
            if (downloadPause != null && downloadPause.size() > 0) {
                String resource_id = downloadPause.get(0).getResource_id();
                Resource mResource = dbHelper.getmResource(resource_id);
                downloadManager.downloadResource(mResource, new DataRequestCallBack(resource_id));
            }
        }
    }

    /**
     * Replaces the list and its online flag together and redraws, so row deletes use the flag that
     * matches the new list.
     */
    public void setData(List<Resource> data,boolean isonline) {
    	this.data = data;
		this.isonline=isonline;
		this.notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A recycled row is reused as is, so every view in it is reset below from the current
		// resource.
		if(convertView==null)
		{
		//导入课程类下载条目的layout布局
			    convertView= LayoutInflater.from(ctx).inflate(R.layout.item_download, null);
		}
		
		ImageView imageLogo = (ImageView) convertView.findViewById(R.id.image_logo);// 课程文件的logo标示
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);// 课程文件名称
		TextView tvSize = (TextView) convertView.findViewById(R.id.tv_size);// 课程文件大小
		final Resource r = data.get(position);
		// Types other than 1 and 2 leave whatever icon the recycled row last showed.
		if (r.getDoc_type() == 1) {
			imageLogo.setImageResource(R.drawable.ico_pdf);
		} else if (r.getDoc_type() == 2) {
			imageLogo.setImageResource(R.drawable.ico_ppt);
		}
		tvTitle.setText(r.getTitle());
		tvSize.setText(r.getSize());
		// Rows alternate shades by position parity, for example position 3 gives 3 & 1 = 1, so
		// gray1.
		convertView.setBackgroundResource((position & 1) == 0 ? R.color.white
				: R.color.gray1);

		RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.rl_pb);
		final LinearLayout ll_views = (LinearLayout) convertView
				.findViewById(R.id.ll_views);
		final RoundProgressBar rPb = (RoundProgressBar) convertView
				.findViewById(R.id.rpb); // 下载进度
		final ImageView iv_down = (ImageView) convertView
				.findViewById(R.id.iv_down); // 下载按钮
		//线条
		final View line = convertView.findViewById(R.id.view);
		
		// Status is read fresh from the database on every bind, so the button matches stored state
		// even for recycled rows.
		setButtonStatus(r, iv_down, rPb);
	
		// 保存当前整体entity
		putViewToMap(r.getId(), iv_down, rPb);
		
		tvTitle.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;
					@Override
					public void onGlobalLayout() {
						// Only the first layout pass is acted on, sizing the divider to 3 pixels
						// wide and as tall as the text block beside it.
						if (isFirst) {
							isFirst = false;
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									3, ll_views.getHeight());
							line.setLayoutParams(params);
						}
					}
				});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//从数据库中获取对应下载状态
				int status = dbHelper.getDownloadStatus(r.getId());
				// Status is read at click time, not at bind time, so a download that changed state
				// since the last redraw is handled by its current state.
				iv_status_click(r, status,position);
			}
		});

		ll_views.setOnClickListener(new View.OnClickListener() {
			Intent intent = null;
			@Override
			public void onClick(View v) {
				int status = dbHelper.getDownloadStatus(r.getId()); // 从数据库中获取对应下载状态
				if (status == DOWNLOAD_COMPLETE) {
					// Type 1 files open in PDFActivity by name only, while type 2 also pass a Uri
					// built from the resource directory and file name.
					if (r.getDoc_type() == 1) {
						intent = new Intent(ctx, PDFActivity.class);
						intent.putExtra("name", r.getFile_name());
						ctx.startActivity(intent);
					} else if (r.getDoc_type() == 2) {
						Intent intent = new Intent(ctx, MuPDFActivity.class);
						intent.putExtra("name", r.getFile_name());
						intent.setData(Uri.parse(MyApplication.getResourceDir()
								+ "/" + r.getFile_name()));
						ctx.startActivity(intent);
					}
				} else {
					// Rebinding the views first makes sure the callbacks of a download started by
					// this tap update this row.
					putViewToMap(r.getId(), iv_down, rPb);
					iv_status_click(r, status,position);
				}
			}
		});

		return convertView;
	}


    /**
     * A completed item asks to confirm deletion, and any other status goes to downloadCourse, but
     * only while the network is available.
     */
    protected void iv_status_click(final Resource mResource, final int status, final int position) {

            if (status == DOWNLOAD_COMPLETE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("删除该下载内容")
                       .setCancelable(false)
                       .setPositiveButton(ctx.getResources().getString(R.string.sure),
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                                   // The database record is removed before the file, and the
                                   // redraw below then shows the row as not downloaded, through
                                   // the -1 or 0 case of setButtonStatus.
                                   dbHelper.deleteResource(mResource.getId());
                                   FileUtil.delete(new File(MyApplication.getResourceDir() + "/" + mResource.getFile_name()));
                                   // With an offline list only downloaded items are meant to
                                   // appear, so the row itself is removed; position is the one
                                   // captured when the row was bound.
                                   if(!isonline)
                                   {
                                	   data.remove(position);
                                   }
                                   notifyDataSetChanged();
                               }
                           })
                       .setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                           }
                       }).show();
            } else {
                if (netWorkUtil.isNetworkAvailable()) {
                    downloadCourse(mResource);
                } else {
                    UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Status -1 and 0 both show the normal download icon with an empty ring, 1 and 2 both show the
     * wait icon, and 3 shows the delete icon with the ring hidden.
     */
    private void setButtonStatus(Resource mResource, ImageView iv_down, RoundProgressBar rPb) {
        int status = dbHelper.getDownloadStatus(mResource.getId());
        switch (status) {
            case -1:
                iv_down.setImageResource(R.drawable.download_normal);
                rPb.setVisibility(View.VISIBLE);
                rPb.setProgress(0);
                break;
            case 0:
                rPb.setVisibility(View.VISIBLE);
                iv_down.setImageResource(R.drawable.download_normal);
                rPb.setProgress(0);
                break;
            case 1:
                rPb.setVisibility(View.VISIBLE);
                int progress = dbHelper.getDownloadStatus(mResource.getId());
                iv_down.setImageResource(R.drawable.download_wait);
                rPb.setProgress(progress);
                break;
            case 2:
                rPb.setVisibility(View.VISIBLE);
                iv_down.setImageResource(R.drawable.download_wait);
                rPb.setProgress(0);
                break;
            case 3:
                iv_down.setImageResource(R.drawable.download_del);
                rPb.setProgress(0);
                rPb.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    // 保存当前条目的视图到map中
    private void putViewToMap(String id, ImageView iv_view, RoundProgressBar pb) {
        // Removing by value first detaches these view objects from any other id they were stored
        // under, so one recycled view is never mapped to two resources.
        pbMaps.values().removeAll(Collections.singleton(pb));
        ivMaps.values().removeAll(Collections.singleton(iv_view));
        if (pbMaps.containsKey(id)) {
            if (pbMaps.get(id) != pb) {
                pbMaps.remove(id);
                pbMaps.put(id, pb);
            }
        } else {
            pbMaps.put(id, pb);
        }
        if (ivMaps.containsKey(id)) {
            if (ivMaps.get(id) != iv_view) {
                ivMaps.remove(id);
                ivMaps.put(id, iv_view);
            }
        } else {
            ivMaps.put(id, iv_view);
        }
    }

    /**
     * Called once a download ends, so later progress lookups for this id find nothing.
     */
    public void removeDownloadMap(String id) {
        downloadHandlers.remove(id);
        pbMaps.remove(id);
        ivMaps.remove(id);
    }
    public String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        return time;
    }

    /**
     * Acts as a toggle on the stored status, with at most one download intended to run while
     * others wait.
     */
    private void downloadCourse(Resource resource) {
        int status = dbHelper.getDownloadStatus(resource.getId());
        // Only status 0 creates a record, and it is stored as downloading so it is counted below;
        // a status of -1 skips this step and goes straight to the queue check.
        if (status == NO_DOWNLOAD) {
            Download_resource download_resource = new Download_resource();
            download_resource.setResource_id(resource.getId());
            download_resource.setStatus(DOWNLOADING);
            download_resource.setCreate_time(getCurrentTime());
            dbHelper.saveDownloadResource(download_resource);
        }
        // Cancelling sets the item back to none and then starts waiting records; the count check
        // in the loop lets one start only when no download is recorded as active.
        if (status == DOWNLOADING) {
            HttpHandler<File> handler = downloadHandlers.get(resource.getId());
            if (handler != null) {
                handler.cancel();
                notifyDataSetChanged();
            }
            dbHelper.updateDownloadStatus(resource.getId(), NO_DOWNLOAD);
            List<Download_resource> downloads = dbHelper.getWaitDownload();
            if (downloads != null && downloads.size() > 0) {
                for (Download_resource mDownload_resource : downloads) {
                    if (dbHelper.getDownloadingCount() < 1) {
                        String resource_id = mDownload_resource.getResource_id();
                        Resource mResource = dbHelper.getmResource(resource_id);
                        downloadManager.downloadResource(mResource, new DataRequestCallBack(resource_id));
                    }
                }
            }
        } else {
            // For a new item its own record is already counted, so the limit is 1: with one other
            // active download the count is 2 > 1 and the item waits. A waiting item is compared
            // against 0, so tapping it while anything is downloading removes it from the queue,
            // and otherwise starts it.
            if (dbHelper.getDownloadingCount() > (status == WAIT ? 0 : 1)) {
                if (status == WAIT) {
                    dbHelper.updateDownloadStatus(resource.getId(), NO_DOWNLOAD);
                    notifyDataSetChanged();
                } else {
                	dbHelper.updateDownloadStatus(resource.getId(), WAIT);
                	notifyDataSetChanged();
                }
            } else {
                downloadManager.downloadResource(resource, new DataRequestCallBack(resource.getId()));
            }
        }
            notifyDataSetChanged();
        }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when rows are removed.
        return position;
    }

    /**
     * Each callback is bound to one resource id and writes that download's progress and state to
     * the database and to the views currently mapped for it.
     */
    private class DataRequestCallBack extends RequestCallBack<File> {

        private String downloadId;

        public DataRequestCallBack(String downloadId) {
            this.downloadId = downloadId;
        }


        @Override
        public void onStart() {
            super.onStart();
            //开始下载
            dbHelper.updateDownloadStatus(downloadId, DOWNLOADING);//将状态设置为1
            notifyDataSetChanged();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // A total of 0 would divide by zero, so no progress is reported then; the long product
            // is formed before the cast, for example 512 of 2048 bytes gives 51200 / 2048 = 25.
            if (total != 0) {
                int progress = (int) (current * 100 / total);
                dbHelper.updateDownloadProgress(downloadId, progress);/* 更新数据库中的下载进度 */
                // Only the live progress bar is touched here, without a full redraw; a row bound
                // later takes its state from the database instead.
                if (pbMaps.get(downloadId) != null) {
                    pbMaps.get(downloadId).setProgress(progress);/* 设置进度条进度 */
                }
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
                dbHelper.updateDownloadStatus(downloadId, DOWNLOAD_COMPLETE);/* 设置下载完成状态 */
                RoundProgressBar pb = pbMaps.get(downloadId);/* 获取指定的进度条 */
                if (pb != null) {
                    pb.setProgress(0);/* 进度条隐藏 */
                    pb.setVisibility(View.INVISIBLE);
                }
                if (ivMaps.get(downloadId) != null) {
                    ivMaps.get(downloadId).setImageResource(R.drawable.download_del);/* 设置下载完成后按钮状态 */
                }
                notifyDataSetChanged();
                // Map entries are cleared after the final view update above, so this download's
                // handler and views are no longer reachable by its id.
                removeDownloadMap(downloadId);
                List<Download_resource> downloads = dbHelper.getWaitDownload();
                if (downloads != null && downloads.size() > 0) {
                    // Waiting records are started in list order, each only while no download is
                    // recorded as active.
                    for (Download_resource mDownload_resource : downloads) {
                        if (dbHelper.getDownloadingCount() < 1) {
                            String resource_id = mDownload_resource.getResource_id();
                            Resource mResource = dbHelper.getmResource(resource_id);
                            downloadManager.downloadResource(mResource, new DataRequestCallBack(resource_id));
                        }
                    }
                }
            }

        @Override
        public void onFailure(HttpException error, String msg) {
                        //删除该下载记录
                        dbHelper.deleteResource(downloadId);
                        notifyDataSetChanged();
                        removeDownloadMap(downloadId);// 清除相关记录
                            List<Download_resource> downloads = dbHelper.getWaitDownload();
                            if (downloads != null && downloads.size() > 0) {
                                for (Download_resource mDownload_resource : downloads) {
                                    if (dbHelper.getDownloadingCount() < 1) {
                                        String resource_id = mDownload_resource.getResource_id();
                                        Resource mResource = dbHelper.getmResource(resource_id);
                                        downloadManager.downloadResource(mResource, new DataRequestCallBack(resource_id));
                                    }
                                }
                            }
                    }
                }

}
