/*
 * Declares lookups of each address level by its parent level, plus insertion of one
 * province-city-area-street row.
 */
package com.talrovo.cometolife.dao;

import java.util.List;

public interface AddressDao {
	
	List<String> queryAllCityByProvince(String province)throws Exception;
	List<String> queryAllAreaByCity(String city)throws Exception;
	List<String> queryAllStreetByArea(String area)throws Exception;
	
	void insertAllPlace(String province,String city,String area,String street)throws Exception;

	
	
	
}
