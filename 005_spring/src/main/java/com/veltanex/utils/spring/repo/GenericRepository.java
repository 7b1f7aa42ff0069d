/*
 * Declares a shared repository interface for paging and sorting CRUD, marked so Spring Data
 * creates no instance of it directly, that adds lookups selected by query name, each with a
 * variant that also takes a map of parameter values keyed by parameter name.
 */
package com.veltanex.utils.spring.repo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.PagingAndSortingRepository;

/**
 * The Interface GenericRepository.
 *
 * @param <T>
 *            the generic type
 * @param <ID>
 *            the generic type
 */
@NoRepositoryBean
public interface GenericRepository<T, ID extends Serializable> extends PagingAndSortingRepository<T, ID> {

	List<T> findByNamedQuery(String name);

	List<T> findByNamedQueryAndParams(String name, Map<String, Object> params);

	/**
	 * Single-result counterpart of the list lookups above, returning one T.
	 */
	T findOneByNamedQuery(String name);

	T findOneByNamedQueryAndParams(String name, Map<String, Object> params);

	/**
	 * Native variants mirror the named-query set, in single-result and list forms.
	 */
	T findOneByNativeQuery(String name);

	T findOneByNativeQueryAndParams(String name, Map<String, Object> params);

	List<T> findByNativeQuery(String name);

	List<T> findByNativeQueryAndParams(String name, Map<String, Object> params);

}
