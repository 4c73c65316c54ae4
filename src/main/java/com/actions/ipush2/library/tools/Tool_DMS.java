/*
 * Parses newline-separated device strings from the native layer into the DataList lists of media
 * servers (DMSS) and renderers (DMRS). parseDMSs rebuilds the server list, and an entry with one
 * line is taken as a uuid alone. parseDMRs keeps only renderers whose first line starts with
 * DataList.IPUSH_DMR_NAME, then copies the chosen flag and type from earlier entries with the same
 * uuid before replacing DMRS. parseDms only splits one string into its lines.
 */
package com.actions.ipush2.library.tools;

import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;
import com.actions.ipush2.library.model.DMSModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tool_DMS {
	private static String TAG = "Tool_DMS";

	/**
	 * Returns null for empty input; otherwise returns one list element per line.
	 */
	public static ArrayList<String> parseDms (String listDms) {
		if(Common.stringIsEmpty(listDms)){
			return null;
		}
		ArrayList<String> dmsList = new ArrayList<String>();
		String [] dmss= listDms.split("\n");
		try {
			Log.i(TAG, "dmss.length = "+dmss.length);
			for(int row = 0; (dmss!=null && row<dmss.length ); row++){
				dmsList.add(dmss[row]);
				Log.i(TAG, "dmss[row] = "+dmss[row]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dmsList;
	}
	public static void parseDMSs (String [] listDMSs) {
		// Cleared before the null check, so null or empty input leaves no servers.
		DataList.DMSS.clear();
		if(listDMSs == null || listDMSs.length <= 0){
			return ;
		}
		
		for(int i=0;i<listDMSs.length;i++){
			if(!Common.stringIsEmpty(listDMSs[i])){
				DMSModel modle = new DMSModel();
				String [] dmss= listDMSs[i].split("\n");
				if(dmss.length>1){
					modle.setDevName(dmss[0]);
					modle.setDMS_uuid(dmss[1]);
				}else{
					modle.setDMS_uuid(dmss[0]);
				}
				DataList.DMSS.add(modle);
			}
		}
	}
	public static void parseDMRs (String [] listDMRs) {
		if(listDMRs == null || listDMRs.length <= 0){
			DataList.DMRS.clear();
			return ;
		}
		List<DMRModel> parsedDmrs = Collections.synchronizedList(new ArrayList<DMRModel>());
		
		for(int i=0;i<listDMRs.length;i++){
			if(!Common.stringIsEmpty(listDMRs[i])){
				DMRModel modle = new DMRModel();
				String [] dmrs= listDMRs[i].split("\n");
				Log.e(TAG,"dmrs"+dmrs.length);
				if(dmrs.length>1){
					// "name (ip)"; a line without a space or a ")" after its "(" is all name.
					if(dmrs[0].indexOf("(")>=0 && dmrs[0].indexOf(")")>dmrs[0].indexOf("(") && dmrs[0].indexOf(" ")>=0){
						String ip=dmrs[0].substring(dmrs[0].indexOf("(")+1, dmrs[0].indexOf(")"));
						// The name is the text before the first space: "Box Two (abc)" gives name
						// "Box" and ip "abc".
						String name=dmrs[0].substring(0, dmrs[0].indexOf(" "));
						Log.e("Tool_DMS", name+"-------"+ip);
						modle.setDMR_ip(ip);
						modle.setDevName(name);
					}else{
						modle.setDevName(dmrs[0]);
						Log.e("Tool_DMS", "-------"+dmrs[0]);
					}
					modle.setDMR_uuid(dmrs[1]);
					modle.setChoose(false);
					Log.e(TAG, "dmrs dmrs[0]"+dmrs[0]);
					Log.e(TAG, "dmrs dmrs[1]"+dmrs[1]);
				}else{
					modle.setDMR_uuid(dmrs[0]);
					Log.e(TAG, "dmrs dmrs[0]"+dmrs[0]);
				}
            	// The prefix test runs on the raw first line, so a one-line entry is tested by its
            	// uuid.
            	if(!dmrs[0].startsWith(DataList.IPUSH_DMR_NAME)){
					Log.e(TAG, dmrs[0]+" not ipush -->skip");
					continue;
				}
            	parsedDmrs.add(modle);
			}
		}
		// A renderer chosen before keeps its chosen flag and type when its uuid appears again;
		// renderers that no longer appear are dropped.
		for(int i=0;i<DataList.DMRS.size();i++){
			for(int j=0;j<parsedDmrs.size();j++){
				if(parsedDmrs.get(j).getDMR_uuid().equals(DataList.DMRS.get(i).getDMR_uuid())){
					if(DataList.DMRS.get(i).isChoose()){
						Log.e(TAG, "================ tmpModle.get(j).getDMR_uuid()"+parsedDmrs.get(j).getDMR_uuid());
						parsedDmrs.get(j).setChoose(true);
						parsedDmrs.get(j).setType(DataList.DMRS.get(i).getType());
					}
				}
			}
		}
		// The new list is built apart from DMRS and then copied in, replacing the old contents in
		// two steps.
		DataList.DMRS.clear();
		DataList.DMRS.addAll(parsedDmrs);
	}
}
