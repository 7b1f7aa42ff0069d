/*
 * Serves GenericRepository's finders by sending named JPQL queries and native SQL through the
 * EntityManager, with results typed as the repository's entity class. Each parameterless finder
 * calls its ...AndParams twin with an empty map, and every query goes through bind, which sets
 * each map entry as a named parameter before execution.
 */
package com.veltanex.utils.spring.repo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/**
 * The Class GenericRepositoryImpl: the repository base class that serves the finders of GenericRepository.
 * Name it in @EnableJpaRepositories(repositoryBaseClass = GenericRepositoryImpl.class).
 *
 * @param <T>
 *            the generic type
 * @param <ID>
 *            the generic type
 */
@SuppressWarnings("unchecked")
public class GenericRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID>
		implements GenericRepository<T, ID> {

	private final EntityManager entityManager;

	/**
	 * The entity class taken from the entity information; it types named queries and maps native
	 * result rows.
	 */
	private final Class<T> domainClass;

	/**
	 * Spring Data calls this with the entity information and EntityManager when it builds each
	 * repository on this base class.
	 */
	public GenericRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
		super(entityInformation, entityManager);
		this.entityManager = entityManager;
		this.domainClass = entityInformation.getJavaType();
	}

	@Override
	public List<T> findByNamedQuery(String name) {
		// Map.of() is empty, so bind sets no parameters.
		return findByNamedQueryAndParams(name, Map.of());
	}

	@Override
	public List<T> findByNamedQueryAndParams(String name, Map<String, Object> params) {
		// A typed named query, so the result list needs no cast.
		return bind(entityManager.createNamedQuery(name, domainClass), params).getResultList();
	}

	@Override
	public T findOneByNamedQuery(String name) {
		return findOneByNamedQueryAndParams(name, Map.of());
	}

	@Override
	public T findOneByNamedQueryAndParams(String name, Map<String, Object> params) {
		// JPA getSingleResult throws NoResultException when no row matches and
		// NonUniqueResultException when more than one does.
		return (T) bind(entityManager.createNamedQuery(name, domainClass), params).getSingleResult();
	}

	@Override
	public T findOneByNativeQuery(String name) {
		return findOneByNativeQueryAndParams(name, Map.of());
	}

	@Override
	public T findOneByNativeQueryAndParams(String name, Map<String, Object> params) {
		// Here the string is the SQL text itself, not a query name, and the rows are mapped to
		// domainClass. The Query is untyped, hence the cast.
		return (T) bind(entityManager.createNativeQuery(name, domainClass), params).getSingleResult();
	}

	@Override
	public List<T> findByNativeQuery(String name) {
		return findByNativeQueryAndParams(name, Map.of());
	}

	@Override
	public List<T> findByNativeQueryAndParams(String name, Map<String, Object> params) {
		return bind(entityManager.createNativeQuery(name, domainClass), params).getResultList();
	}

	private Query bind(Query query, Map<String, Object> params) {
		// Binds each entry by parameter name; JPA throws IllegalArgumentException for a name the
		// query does not declare.
		params.forEach(query::setParameter);
		return query;
	}
}
