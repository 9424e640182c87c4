/*
 * Adapts a list of SelectableItem entries into list rows. Each row shows a check box, a type icon,
 * a share marker, the name, the modified date and, for files only, the size. Each row's check box
 * carries its item as a tag; ItemCheckedListener uses the tag to update that item and then calls
 * updateCounts, which recounts the selection and posts it to the files activity's handler as code
 * 1. Type icons are decoded once at construction, and getView uses the currentFile field across
 * the steps of a single call.
 */
package com.garbedex.joikushare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Every element is cast to SelectableItem by getView and updateCounts; when the list is null,
	 * getCount returns 0.
	 */
	private List items = null;
	/**
	 * The item whose check box changed most recently, set by ItemCheckedListener.
	 */
	SelectableItem selectedEntry =null;
    /**
     * Holds 1 when any selected item is a directory and 0 otherwise; it is sent as arg2 of the
     * code 1 message.
     */
    private int hasFolderSelected = 0;
    /**
     * Bitmaps in a fixed order (music, movies, photos, files) that getView reads by index 0 to 3.
     */
    List icons = null;
	public static String DATE_FORMAT   = "yyyy-MM-dd' 'HH:mm:ss";
    /**
     * ItemCheckedListener adjusts this by one before calling updateCounts, which then recomputes
     * it from scratch.
     */
    int selectedCount = 0;
    /**
     * Holds the entry for the row that getView is building; each call overwrites it.
     */
    private FileEntry currentFile = null;


	/**
	 * Decodes the type icons once here so getView can reuse the same bitmaps for every row.
	 */
	public FileListAdapter(Context context, Provider provider, List items)
	{
		this.context = context;
		this.items = items;
		loadIcons();
	}

	public List getItems()
	{
		return items;
	}
	
	/**
	 * Recounts the whole list rather than trusting incremental changes. For example, with three
	 * items where two are selected and one of those is a folder, it sends arg1 2 and arg2 1.
	 */
	public void updateCounts() {
		this.selectedCount = 0;
        this.hasFolderSelected = 0;

        for(int n = 0; n < items.size(); ++n)
        {
            if(((SelectableItem)items.get(n)).isSelected())
            	++selectedCount;
            // The folder test stops being checked once a selected directory has been found.
            if( this.hasFolderSelected == 0 && ((SelectableItem)items.get(n)).isSelected()==true && ((SelectableItem)items.get(n)).getFile().isDirectory() == true)
            	hasFolderSelected = 1;
        }
        // The counts go to the files activity as code 1, and FilesUpdateHandler uses them to
        // update the selection and to switch between the list and the empty text.
        Message m = new Message();
		m.what = 1;
		m.arg1 = this.selectedCount;
		m.arg2 = this.hasFolderSelected;
		JoikuShareFilesActivity.instance.handler.sendMessage(m);
	}

	public int getCount()
	{
		return (items != null)?items.size():0 ;
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	@SuppressLint("SimpleDateFormat") private String formatDate(long date) 
    {        
		    // The pattern gives year-month-day, a space, then 24-hour time to the second, in the
		    // device's default time zone.
		    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	        return(sdf.format(new Date(date)));
	}
	/**
	 * Uses 1024-based units with two decimals. For example, 500 gives "500b", 1536 gives
	 * 1536/1024.0 = 1.5, which formats as "1.50kb", and 3145728 gives "3.00Mb". Sizes of 1024 GB
	 * or more match no branch and return null.
	 */
	private String formatSize(long size)
    {
		String suffix = null;
		DecimalFormat prec = new DecimalFormat("##.00");
		if (size < 1024)
		{
			suffix = String.valueOf(String.valueOf(size)) + "b";
		}
		else if (size < 1024 * 1024)
		{
			suffix =  String.valueOf(String.valueOf(prec.format(size / 1024.0))) + "kb";
		}
		else if (size < 1024 * 1024 * 1024)
		{
			suffix =  String.valueOf(String.valueOf(prec.format(size /(1024.0 * 1024.0)))) + "Mb";
		}
		else if (size < 1024 * 1024 * 1024 * 1024L)
		{
			suffix =  String.valueOf(String.valueOf(prec.format(size / (1024.0 * 1024.0 * 1024.0))))+ "Gb";
		}
		return suffix;
    }
	/**
	 * The order of additions fixes the indexes that getView uses for audio, video, image and other
	 * types.
	 */
	private void loadIcons(){
		icons = new ArrayList();
		icons.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.js_icon_music));
		icons.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.js_icon_movies));
		icons.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.js_icon_photos));
		icons.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.js_icon_files));
	}

	// Builds a row with check box, type icon, share marker, name and date/size
	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;
        // Read before inflation because both the share marker setup and the rest of this call
        // depend on it.
        currentFile  = ((SelectableItem) items.get(position)).getFile();
        // A new row is inflated only when there is no recycled view. Its holder is stored as the
        // view's tag so later calls can find the check box and icon.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fileexplorerrow2, null);
            holder = new ViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.fileicon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.shareitemStatus);
            holder.checkBox.setSelected(((SelectableItem) items.get(position)).isSelected());
            // One listener per inflated row. It reads the item from the check box tag, so after
            // recycling it updates whichever item the row currently shows.
            holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this,holder));
            convertView.setTag(holder);
            holder.checkBox.setTag(items.get(position));
			ImageView fileshareImage = (ImageView) convertView.findViewById(R.id.fileshareImage);
			if(currentFile.hasFlag(FileEntry.SHARE_FRIENDS) == false){
					fileshareImage.setVisibility(View.GONE);
			} else {
				fileshareImage.setVisibility(View.VISIBLE);
			}
           
        } else {
            ((ViewHolder) convertView.getTag()).checkBox.setTag(items.get(position));
        }

        // On both paths the check box tag now points at this position's item. That must happen
        // before setChecked, because a change in checked state fires the listener and it writes to
        // the tagged item.
        holder = (ViewHolder) convertView.getTag();
        holder.checkBox.setChecked(((SelectableItem) items.get(position)).isSelected());
        // The platform's own check box drawable is looked up by name in the android package and
        // applied to every row, whether new or recycled.
        int customCheckId=Resources.getSystem().getIdentifier("btn_check", "drawable", "android");
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.shareitemStatus);
        holder.checkBox.setButtonDrawable(customCheckId);
		holder.icon = (ImageView) convertView.findViewById(R.id.fileicon);
		ImageView fileshareImage = (ImageView) convertView.findViewById(R.id.fileshareImage);	
		fileshareImage.setImageResource(R.drawable.shareicon);

	
		// The share marker is shown only for entries flagged SHARE_FRIENDS. Recycled rows are
		// reset here so they do not keep the previous item's state.
		if(currentFile.hasFlag(FileEntry.SHARE_FRIENDS) == false){
				fileshareImage.setVisibility(View.GONE);
		} else {
			fileshareImage.setVisibility(View.VISIBLE);
		}
		
		TextView filename = (TextView) convertView.findViewById(R.id.filename);
		// Names are drawn in a fixed opaque colour with red 255, green 140 and blue 58.
		filename.setTextColor(android.graphics.Color.argb( 255, 255, 140, 58));
	
		TextView timesize = (TextView) convertView.findViewById(R.id.fileTimeandsize);
	
		String dateFormatted=formatDate(((SelectableItem) items.get(position)).getFile().getModified());
		String sizeFormatted=formatSize(((SelectableItem) items.get(position)).getFile().getSize());
		// Folders show only the date; files show the date, two spaces, then the size, for example
		// a date followed by "  1.50kb".
		if(((SelectableItem) items.get(position)).getFile().isDirectory())
		{		
			timesize.setText(dateFormatted);
		}
		else
		{
			StringBuilder spaceSb = new StringBuilder();
			spaceSb.append("  ");			
			timesize.setText(dateFormatted+spaceSb.toString()+sizeFormatted);		
		}
		
	
		
		// Folders get a folder bitmap, which is not in the icons list and is decoded from
		// resources on each call.
		if(currentFile.isDirectory()){
			Bitmap folder =BitmapFactory.decodeResource(context.getResources(), R.drawable.js_icon_folder);
			holder.icon.setImageBitmap(folder);
		} else if(currentFile.getMimeType() != null){			
			String mimeType = currentFile.getMimeType();
			
			// Only the part before the first slash chooses the icon. For example, "audio/mpeg"
			// gives "audio" and the music icon, while "text/plain" falls to the generic files icon
			// at index 3.
			String[] splitmime = mimeType.split("/");
			if (splitmime.length <= 0 || splitmime == null )
			{
				
			}
			else if(splitmime[0].equals("audio") ){				
				holder.icon.setImageBitmap((Bitmap) icons.get(0));
			}else if(splitmime[0].equals("video") ){				
				holder.icon.setImageBitmap((Bitmap) icons.get(1));
			}else if(splitmime[0].equals("image") ){				
				holder.icon.setImageBitmap((Bitmap) icons.get(2));
			}else{				
				holder.icon.setImageBitmap((Bitmap) icons.get(3));
			}
		}else{
			// Entries with no MIME type get the generic files icon, decoded from resources here.
			Bitmap folder =BitmapFactory.decodeResource(context.getResources(), R.drawable.js_icon_files);
			holder.icon.setImageBitmap(folder);
		}
		filename.setText(currentFile.getName().toString());
		 return convertView; 
	}      
}
