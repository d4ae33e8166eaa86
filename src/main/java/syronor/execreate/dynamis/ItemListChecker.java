/*
 * Fetches this package's item list from the shop server and reports through two empty hooks for
 * subclasses to override. With no active connection, onItemListFailed is called at once and no
 * request is made. Otherwise ItemListTask parses the reply and calls back.
 */
package syronor.execreate.dynamis;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.execreate.dynamis.http.httpres;

public class ItemListChecker
{
	private Activity activity;
	private httpres itemListTask;
	
	private String packageName;
	
	public ItemListChecker(Activity a)
	{
		this.activity = a;
		this.packageName = activity.getPackageName();
	}
	
	public void onItemListLoaded(int itemcount,String[] itemname,int[] itemid,int[] count)
	{
		
	}
	
	public void onItemListFailed()
	{
		
	}
	
	public final void loadItemList()
	{
		//通信
		String url = "https://shop.example/app/item/getitemlist.php?";
		url += "pname="+packageName;
		
		ConnectivityManager cm =
			 (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			onItemListFailed();
			return ;
		}
		
		itemListTask = new ItemListTask(this,activity, url);
		itemListTask.execute(new String[] { "start" });
	}
}
