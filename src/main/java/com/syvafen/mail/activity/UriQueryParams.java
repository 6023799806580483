/*
 * Collects a URI's query values by parameter name, matching names without regard to case. Names
 * come from Uri.getQueryParameterNames on API 11 and later. On older versions they come from a
 * regex split of the raw query, cached in queryNames.
 */
package com.syvafen.mail.activity;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// URI查询参数
class UriQueryParams
{
	private final Uri uri;
	private Set<String> queryNames;

	// init
	public UriQueryParams(Uri uri)
	{
		this.uri = uri;
	}

	// 获取查询参数
	public List<String> getQueryValues(String param)
	{
		List<String> list = new ArrayList<String>();
		// Each differently cased spelling is a separate name, so ?To=a&to=b with param "to"
		// returns both a and b.
		for (String s : queryParameterNames())
		{
			if (s.equalsIgnoreCase(param))
				list.addAll(uri.getQueryParameters(s));
		}

		return list;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Set<String> queryParameterNames()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return uri.getQueryParameterNames();
		else
			return parseQueryNames();
	}

	private Set<String> parseQueryNames()
	{
		// The query is parsed once per instance and then reused.
		if (queryNames == null)
		{
			String s = uri.getQuery();
			HashSet<String> hashset = new HashSet<String>();
			// 没有查询部分时返回空集合
			if (s != null)
				Collections.addAll(hashset, s.split("(=[^&]*(&|$))|&"));
			queryNames = hashset;
		}
		return queryNames;
	}
}
