/*
 * Client for the car-reservation endpoints. Each method packs its arguments into one JSON object,
 * sends it as the userjson parameter and returns nothing; results arrive later in the ApiRequest
 * callback. Most calls go through ApiPublic.startHttpPost, which checks the network and adds the
 * session token. The reads that take isForce build HttpRequest directly instead: they skip the
 * connectivity check, add ass_token themselves and register a cache key suffix through setCache.
 * The CacheClean_ methods remove ACache entries named URL_PREFIX, endpoint name, underscore and
 * that same suffix, so both sides must change together.
 */
package com.jx885.coach.api;

import android.content.Context;
import android.text.TextUtils;

import com.jx885.coach.util.ACache;
import com.jx885.coach.util.UtilPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_OrderCar {
	private Context ctx;
	/**
	 * Used only to build the keys in the CacheClean_ helpers; the request methods spell out their
	 * URLs in full.
	 */
	private final String URL_PREFIX="/jlapi/OrderCar/";
	public Api_OrderCar(Context ctx) {
		this.ctx=ctx;
	}
	/**
	 * The argument is a complete cache key, as built by the CacheClean_ helpers below.
	 */
	public void CacheClean(String url) {    
		  ACache.get(ctx).remove(url);
	}
		/**
		 * Sends the range and car id under Begindate, Enddate and Carid; ReservePending sends the
		 * same shape to another endpoint. If a put throws, the fields added before it are still
		 * sent.
		 */
		public void ReserveList(String Begindate,String Enddate,int Carid, ApiRequest request){
				String url="/jlapi/OrderCar/ReserveList";
				HttpParam hp=new HttpParam();
				JSONObject jso=new JSONObject();
				try {
      	      jso.put("Begindate",   Begindate);
      	      jso.put("Enddate",   Enddate);
				  jso.put("Carid",     Carid);
				} catch (JSONException e) {
				e.printStackTrace();
		      }
	hp.addParams("userjson",jso.toString());
	ApiPublic.startHttpPost(ctx,url, hp, request);
}
		public void ReserveInfoByDate(String ReserveDate, ApiRequest request){
				String url="/jlapi/OrderCar/ReserveInfoByDate";
				HttpParam hp=new HttpParam();
				JSONObject jso=new JSONObject();
				try {
      	      jso.put("ReserveDate",   ReserveDate);
				} catch (JSONException e) {
				e.printStackTrace();
		      }
	hp.addParams("userjson",jso.toString());
	ApiPublic.startHttpPost(ctx,url, hp, request);
	}
	 	public void ReserveuserList(int ReserveId, ApiRequest request){
		          String url="/jlapi/OrderCar/ReserveuserList";
		          HttpParam hp=new HttpParam();
		          JSONObject jso=new JSONObject();
		          try {
		      	      jso.put("ReserveId",ReserveId);
		          } catch (JSONException e) {
		        	 e.printStackTrace();
		          }
		          hp.addParams("userjson",jso.toString());
					ApiPublic.startHttpPost(ctx,url, hp, request);
				}
	 	/**
	 	 * A CarId of zero or below is sent as an empty string, any other as its decimal text: 0
	 	 * gives "" and 12 gives "12".
	 	 */
	 	public void ReservedataList(int CarId,String ReserveDate,  ApiRequest request){
			          String url="/jlapi/OrderCar/ReservedataList";
			          HttpParam hp=new HttpParam();
			          JSONObject jso=new JSONObject();
			          try {
			      	    jso.put("CarId",             CarId<=0?"": ""+CarId);
			    		jso.put("ReserveDate",       ReserveDate);
			          } catch (JSONException e) {
			        	 e.printStackTrace();
			          }
			          hp.addParams("userjson",jso.toString());
						ApiPublic.startHttpPost(ctx,url, hp, request);
					}
	 	public void ReservePending(String Begindate,String Enddate,int Carid,  ApiRequest request){
			          String url="/jlapi/OrderCar/ReservePending";
			          HttpParam hp=new HttpParam();
			          JSONObject jso=new JSONObject();
			          try {
			      	      
			            jso.put("Begindate",   Begindate);
		      	        jso.put("Enddate",     Enddate);
		      		    jso.put("Carid",       Carid);
			          } catch (JSONException e) {
			        	 e.printStackTrace();
			          }
			          hp.addParams("userjson",jso.toString());
						ApiPublic.startHttpPost(ctx,url, hp, request);
					}
	 	/**
	 	 * One date fills both the lowercase begindate and enddate keys, so the range is that
	 	 * single day. The car key here is CarId, not the Carid that ReservePending uses.
	 	 */
	 	public void ReservePendingInfoByDate(String ReserveDate,int Carid, ApiRequest request){
	 		        String url="/jlapi/OrderCar/ReservePendingInfoByDate";
	 		        HttpParam hp=new HttpParam();
	 		        JSONObject jso=new JSONObject();
	 		        try {
	 		        	 jso.put("begindate",   ReserveDate);
		      	         jso.put("enddate",  ReserveDate);
		      		    jso.put("CarId",     Carid);
	 		        } catch (JSONException e) {
	 		       	 e.printStackTrace();
	 		        }
	 		        hp.addParams("userjson",jso.toString());
	 					ApiPublic.startHttpPost(ctx,url, hp, request);
	 				}
	 	
					/**
					 * TimeList is put in as a nested JSON array rather than a string, so it is
					 * serialized inside userjson.
					 */
					public void SetReserve(String ReserveDate,int CarId, JSONArray TimeList , ApiRequest request){
						          String url="/jlapi/OrderCar/SetReserve";
						          HttpParam hp=new HttpParam();
						          JSONObject jso=new JSONObject();
						          try {
						      	      jso.put("ReserveDate", ReserveDate);
						      	      jso.put("CarId",   CarId);
		                              jso.put("TimeList",       TimeList);
		                               
						         } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
						          hp.addParams("userjson",jso.toString());
									ApiPublic.startHttpPost(ctx,url, hp, request);
								}
	 	
					public void SetReserveStatus(int ReserveId,int Status, ApiRequest request){
						          String url="/jlapi/OrderCar/SetReserveStatus";
						          HttpParam hp=new HttpParam();
						          JSONObject jso=new JSONObject();
						          try {
						      	      jso.put("ReserveId",   ReserveId);
						      	      jso.put("Status",  Status);
						    		   
						          } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
						          hp.addParams("userjson",jso.toString());
									ApiPublic.startHttpPost(ctx,url, hp, request);
								}

					/**
					 * isdefault goes out as a string (1 becomes "1"), while id and maxtime stay
					 * numbers.
					 */
					public void SetReserveTemplate(int id,String name,int maxtime,int isdefault, JSONArray TimeList ,ApiRequest request){
						         String url="/jlapi/OrderCar/SetReserveTemplate";
						         HttpParam hp=new HttpParam();
						         JSONObject jso=new JSONObject();
						         try {
		                              jso.put("id",   id);
						      	      jso.put("name",  name);
						    		   jso.put("maxtime",maxtime);
						    		   jso.put("isdefault",""+isdefault);
						    		   jso.put("TimeList",       TimeList);
						    		  
						         } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
						          hp.addParams("userjson",jso.toString());
									ApiPublic.startHttpPost(ctx,url, hp, request);
								}
	          /**
	           * The cache suffix is the id as text, so 7 gives "7".
	           * CacheClean_GetReserveTemplateById must build the same form to clear it.
	           */
	          public void GetReserveTemplateById(boolean isForce,int id,   ApiRequest request){
						     String url="/jlapi/OrderCar/GetReserveTemplateById";
						         HttpParam hp=new HttpParam();
						         JSONObject jso=new JSONObject();
						         try {
		                              jso.put("id",   id);
						         } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
						          hp.addParams("userjson",jso.toString());
						          hp.addParams("ass_token", UtilPref.getSessionKey(ctx));
						          HttpRequest h = new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_POST);
									h.setCache(isForce, ""+id, 0);
									h.execute();
								}
	          /**
	           * The default template is requested with id -1, giving the cache suffix "-1" that
	           * CacheClean_GetReserveTemplateDefault clears.
	           */
	          public void GetReserveTemplateDefault(boolean isForce,   ApiRequest request){
					         GetReserveTemplateById(isForce, -1, request);	
					
				}
				public void CacheClean_GetReserveTemplateById(int id) {    
				  CacheClean(URL_PREFIX+"GetReserveTemplateById_"+id);
			}
				 public void CacheClean_GetReserveTemplateDefault() {    
					  CacheClean(URL_PREFIX+"GetReserveTemplateById_-1");
				}
	          
					    /**
					     * CarId is sent as text and IsSupportOrder as 1 or 0. The overloads below
					     * pass -1 when no car id is given.
					     */
					    public void SetCarinfo(int CarId, String Name,String Memo,String Numberplate,String
						        	       NumberChassis,boolean IsSupportOrder,int Subjects,  ApiRequest request){
							          String url="/jlapi/OrderCar/SetCarinfo";
							          HttpParam hp=new HttpParam();
							          JSONObject jso=new JSONObject();
		                      try{
		                    	  jso.put("CarId",           ""+CarId);
		                    	  jso.put("Numberplate",     Numberplate);
		                    	  jso.put("NumberChassis",   NumberChassis);
		                    	  jso.put("Name",            Name);
		                    	  jso.put("Memo",            Memo);
		                    	  jso.put("IsSupportOrder",  IsSupportOrder?1:0);
		                    	  jso.put("Subjects",        Subjects);
								  
						         } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
							          hp.addParams("userjson",jso.toString());
										ApiPublic.startHttpPost(ctx,url, hp, request);
									}
					    public void SetCarinfo(String Name,String Memo,String Numberplate,String
					       NumberChassis,boolean IsSupportOrder,int Subjects,  ApiRequest request){
						         SetCarinfo(-1,Name,Memo,Numberplate,NumberChassis,IsSupportOrder,Subjects,request);
					    }        	       
		         /**
		          * Goes through the full SetCarinfo with CarId -1, empty plate and chassis
		          * strings, and IsSupportOrder true.
		          */
		         public void AddCarinfo(String Name,String Memo,int Subjects,  ApiRequest request){
						         SetCarinfo(-1,Name,Memo,"","",true,Subjects,request);
					    }
        	       
         /**
          * Same endpoint as the full overload, but the body carries only CarId, Name, Memo and
          * Subjects. Numberplate, NumberChassis and IsSupportOrder are left out of the JSON.
          */
         public void SetCarinfo(int CarId, String Name,String Memo,int Subjects,  ApiRequest request){
         String url="/jlapi/OrderCar/SetCarinfo";
         HttpParam hp=new HttpParam();
         JSONObject jso=new JSONObject();
try{
	  jso.put("CarId",           ""+CarId);
	  jso.put("Name",            Name);
	  jso.put("Memo",            Memo);
	  jso.put("Subjects",        Subjects);
		  
   } catch (JSONException e) {
  	 e.printStackTrace();
    }
  hp.addParams("userjson",jso.toString());
			ApiPublic.startHttpPost(ctx,url, hp, request);
	  }
         public void DelCarinfo(int CarId,  ApiRequest request){
 String url="/jlapi/OrderCar/DelCarinfo";
 HttpParam hp=new HttpParam();
 JSONObject jso=new JSONObject();
try {
	      	      jso.put("CarId",        CarId);
	          } catch (JSONException e) {
	        	 e.printStackTrace();
	          }
	          hp.addParams("userjson",jso.toString());
				ApiPublic.startHttpPost(ctx,url, hp, request);
			}   
         
         
         
					    /**
					     * The only cached call sent as GET; the JSON still travels as the userjson
					     * parameter. The cache suffix is the coach id, matched by
					     * CacheClean_GetCarinfo.
					     */
					    public void GetCarinfo(boolean isForce,int CoachId,  ApiRequest request){
			             String url="/jlapi/OrderCar/GetCarinfo";
			             HttpParam hp=new HttpParam();
			             JSONObject jso=new JSONObject();
	                    try {
	                    	  jso.put("CoachId",        CoachId);
	                    	 } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
			             hp.addParams("userjson",jso.toString());
			             hp.addParams("ass_token", UtilPref.getSessionKey(ctx));
						         HttpRequest h = new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_GET);
								h.setCache(isForce, ""+CoachId, 0);
								h.execute();
							}
					   public void CacheClean_GetCarinfo(int CoachId) {    
						  CacheClean(URL_PREFIX+"GetCarinfo_"+CoachId);
					}

					    /**
					     * Uses lowercase begindate and enddate keys with no car id, and is not
					     * cached.
					     */
					    public void Post_ReleaseCarOrderlist(String Begindate,String Enddate,  ApiRequest request){
			             String url="/jlapi/OrderCar/Post_ReleaseCarOrderlist";
			             HttpParam hp=new HttpParam();
			             JSONObject jso=new JSONObject();
	                    try {
	                    	  jso.put("begindate",        Begindate);
	                    	  jso.put("enddate",        Enddate);
	                    	 } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
			             hp.addParams("userjson",jso.toString());
			             ApiPublic.startHttpPost(ctx,url, hp, request);
		            	  }
					   

						/**
						 * The cache suffix joins Begindate, Enddate and userId with no separators,
						 * so each range gets its own entry.
						 */
						public void GetUserReserveDetail(boolean isForce,int userId,String Begindate,String Enddate,  ApiRequest request){
			             String url="/jlapi/OrderCar/GetUserReserveDetail";
			             HttpParam hp=new HttpParam();
			             JSONObject jso=new JSONObject();
	                    try {
	                    	  jso.put("UserId",    userId);
	                    	  jso.put("Begindate",        Begindate);
	                    	  jso.put("Enddate",        Enddate);
	                    	 } catch (JSONException e) {
						        	 e.printStackTrace();
						          }
			             hp.addParams("userjson",jso.toString());
			             hp.addParams("ass_token", UtilPref.getSessionKey(ctx));
							 HttpRequest h = new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_POST);
							 h.setCache(isForce,Begindate+Enddate+userId, 0);
							
							h.execute(); 
		            	  } 
						/**
						 * Uses the fixed range 2010-01-01 to 2099-12-31; for userId 7 the cache
						 * suffix is 2010-01-012099-12-317.
						 */
						public void GetUserReserveDetail(boolean isForce,int userId,  ApiRequest request){
				             this.GetUserReserveDetail(isForce,userId,"2010-01-01","2099-12-31",request);  
		            	  } 
						/**
						 * Clears only the entry for the default range of the two-argument
						 * overload; entries cached under other ranges stay.
						 */
						public void CacheClean_GetUserReserveDetail(int userId) {    
						  CacheClean(URL_PREFIX+"GetUserReserveDetail_2010-01-012099-12-31"+userId);
					}
		   /**
		    * Requests one page sorted by a fixed clause, with searchField sent under the key text.
		    * Nothing here clears its cache entry.
		    */
		   public void Getplorderlist(boolean isForce,int state,String searchField,int pageNumber,int pageSize,ApiRequest request){
		             String url="/jlapi/OrderCar/Service/GetCarloanlist";
		             HttpParam hp=new HttpParam();
		             JSONObject jso=new JSONObject();
 		               try {
		                    jso.put("state",      state);
		                    jso.put("orderBy",     " createtime desc ");
 		                    jso.put("pageNumber"   ,   pageNumber);
   		                    jso.put("pageSize"   ,     pageSize);
		                    jso.put("text"   ,       searchField);
	               } catch (JSONException e) {
    	            	  e.printStackTrace();
   		              }
		             hp.addParams("userjson",jso.toString());
		             hp.addParams("ass_token", UtilPref.getSessionKey(ctx));
		             HttpRequest h = new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_POST);
			    	    // only the unfiltered first page is cached
			    	    if(pageNumber==1&&TextUtils.isEmpty(searchField)){
			    	    	// Keying by state alone works because only page 1 with no search
			    	    	// registers a key: state 2 gives "2", while later pages and searches
			    	    	// set no cache key.
			    	    	h.setCache(isForce,  ""+state+"", 0);
			    	    }		    	    
			    	    h.execute();
		       }
		              	  }
