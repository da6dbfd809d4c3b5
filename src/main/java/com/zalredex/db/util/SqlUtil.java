/*
 * String helpers for building SQL: null-to-empty replacement, blank checks, unescaping of
 * page-supplied SQL text, and assembly of an order-by column list. createSqlOrder takes columns
 * either from a JSON array of sort settings or from a default comma list, gives each a direction,
 * and can append the primary key when it is absent; getOrder removes sorted columns from the
 * default list so a merge does not repeat them.
 */
package com.zalredex.db.util;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class SqlUtil {
    public static String null2String(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    /**
     * Decodes &lt; before &amp;, so "&amp;lt;" ends as "&lt;", not "<".
     */
    public static String toSqlForSplitPage(String s) {
        if (s.indexOf("'\\'") == -1)
            s = StringReplace(s, "\\'", "'");

        s = StringReplace(s, "&lt;", "<");
        s = StringReplace(s, "&gt;", ">");
        s = StringReplace(s, "&amp;", "&");
        s = StringReplace(s, "&quot;", "\"");
        return s;
    }  //替换字符

    /**
     * Treats null arguments as empty strings and replaces every literal occurrence of s1.
     */
    public static String StringReplace(String sou, String s1, String s2) {
        sou = null2String(sou);
        s1 = null2String(s1);
        s2 = null2String(s2);
        try {
            sou = sou.replace(s1, s2);
        } catch (Exception e) {
        }
        return sou;
    }

    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        } else {
          for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
              return false;
            }
          }
          return true;
        }
    }
    ///做为一个独立方法的order拼接
    public static String createSqlOrder(String sortParams,String tOrder,String tOrderWay,String sqlPrimaryKey){
        // With both flags off, the key is never appended and the default order is dropped when
        // sort settings are given.
        return createSqlOrder( sortParams, tOrder, tOrderWay, sqlPrimaryKey,false,false);
    }
    /**
     * Returns comma-separated columns with directions and without the order by keyword, or "" when
     * nothing applies.
     */
    public static String createSqlOrder(String sortParams, String tOrder,
                                        String tOrderWay, String sqlPrimaryKey, boolean openOrderPrimaryKey, boolean mergeOrder) {
        String[] tOrderArr = tOrder.split(",");
        //原始的tOrder
        String tOrderNew = tOrder;
        // From here tOrder accumulates output; every appended entry ends with a comma, and the
        // final one is stripped at the end.
        tOrder = "";
        sqlPrimaryKey = sqlPrimaryKey != null ? sqlPrimaryKey.toLowerCase().trim() : null;
        String orderPrimaryKey = sqlPrimaryKey;
        //针对["t1.id","d_id"的情况]
        if ("t1.id,d_id".equals(orderPrimaryKey)) {
            //t1.id
            boolean f1 = false;
            //d1.id
            boolean f2 = false;
            for (int i = 0; i < tOrderArr.length; i++) {
                String order = tOrderArr[i].toLowerCase().trim();
                if (order.endsWith(" desc")) {
                    order = order.substring(0, order.length() - " desc".length()).trim();
                }
                if (order.endsWith(" asc")) {
                    order = order.substring(0, order.length() - " asc".length()).trim();
                }
                if ("t1.id".equals(order)) {
                    f1 = true;
                }
                if ("d1.id".equals(order)) {
                    f2 = true;
                }
                if (f1 && f2) break;
            }
            // A default order on t1.id removes t1.id from the key, and one on d1.id removes d_id;
            // then the commas go, so "t1.id desc" leaves "d_id" and finding both leaves it blank.
            if (f1 || f2) {
                if (f1) {
                    orderPrimaryKey = orderPrimaryKey.replace("t1.id", "");
                }
                if (f2) {
                    orderPrimaryKey = orderPrimaryKey.replace("d_id", "");
                }
                orderPrimaryKey = orderPrimaryKey.replace(",", "");
            }
        }


        // True means nothing needs appending; a null or blank key counts as present, which also
        // keeps the later comparisons away from a null key.
        boolean hasPrimaryKey = isBlank(orderPrimaryKey);
        if(null != sortParams &&  !"[]".equals(sortParams) && !"".equals(sortParams))
        {
            // Each element gives orderkey, a comma list of columns, and sortOrder with "end"
            // removed, so "descend" becomes desc.
            JSONArray jar = JSONArray.parseArray(sortParams);
            for(int i = 0;i<jar.size();i++)
            {
                String[] orderlist = jar.getJSONObject(i).getString("orderkey").split(",");
                for(int j=0;j<orderlist.length;j++)
                {
                    if(null != orderlist[j] )
                    {
                    	String order = orderlist[j].trim();
                        if(!hasPrimaryKey){
                            hasPrimaryKey = orderPrimaryKey.equals(order);

                        }
                        tOrderNew= getOrder(tOrderNew,order);
                        tOrder += orderlist[j] +"  "+("".equals(jar.getJSONObject(i).getString("sortOrder"))? "" :jar.getJSONObject(i).getString("sortOrder").replace("end",""))+ ",";
                    }
                }

            }
            // Only with mergeOrder does the rest of the default order follow the sort settings.
            if(mergeOrder){
                for (String item : tOrderNew.split(",")) {
                    hasPrimaryKey = hasPrimaryKey || (item.toLowerCase().trim() + " ").startsWith(orderPrimaryKey + " ");
                }
                tOrder += (tOrderNew);
            }
        }else{
            // Each non-blank default entry keeps its own asc or desc or gets tOrderWay: "name, id
            // desc" with "asc" gives "name asc, id desc".
            for (int i = 0; i < tOrderArr.length; i++) {
            	String order = tOrderArr[i].toLowerCase().trim();
            	if(!order.trim().isEmpty()){
            		if(!hasPrimaryKey){
                        hasPrimaryKey = order.startsWith(orderPrimaryKey);
                    }
                    if (order.endsWith(" desc") || order.endsWith(" asc")) {
                        tOrder += tOrderArr[i] + ",";
                    } else {
                        tOrder += tOrderArr[i] + " " + tOrderWay + ",";
                    }
            	}
            }
        }

        // With key "id", order "name" and way "desc", this gives "name desc,id desc".
        if (!hasPrimaryKey&&openOrderPrimaryKey) {
            tOrder += orderPrimaryKey+" "+tOrderWay + ",";
        }
        if (!"".equals(tOrder)) {
            tOrder = tOrder.substring(0, tOrder.length() - 1);
        }
        return tOrder;
    }
    /**
     * Drops entries equal to the field, or starting with it and a space, ignoring case, and
     * returns the rest each followed by a comma: ("name asc,id desc", "id") gives "name asc,".
     */
    private static String getOrder(String tOrder,String field)
    {

        field =field.toLowerCase()+" ";
        //向一个原始数据结构添加其它的tOrder
        String[] tOrderArr = tOrder.split(",");
        List<String> strData=new ArrayList<String>();
        for (String item : tOrderArr) {
            String order = item.toLowerCase().trim();
            if(!order.isEmpty() && !(order + " ").startsWith(field)){
                strData.add(item);
            }
        }
        String sql="";
        for (String item : strData) {
            sql =sql+item+",";

        }
        return sql;
    }

}
