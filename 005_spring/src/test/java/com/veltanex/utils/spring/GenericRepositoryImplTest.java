/*
 * Boots a minimal Spring context with an in-memory H2 database, Hibernate and Spring Data JPA, in
 * which every repository found in this test's package uses GenericRepositoryImpl as its base
 * class. The nested City entity and CityRepository give that base class a concrete entity, two
 * named queries and a table. The test saves three cities and checks the named-query and
 * native-query finders, plus a sorted findAll, on the same repository bean.
 */
package com.veltanex.utils.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.data.repository.CrudRepository;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.persistenceunit.PersistenceManagedTypes;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

import com.veltanex.utils.spring.repo.GenericRepository;
import com.veltanex.utils.spring.repo.GenericRepositoryImpl;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;

class GenericRepositoryImplTest {

	@Entity(name = "City")
	@NamedQuery(name = "City.inCountry", query = "select c from City c where c.country = :country order by c.name")
	@NamedQuery(name = "City.largest", query = "select c from City c where c.people = (select max(d.people) from City d)")
	public static class City {
		@Id
		public Long id;
		public String name;
		public String country;
		public int people;

		/**
		 * Hibernate needs this public no-argument constructor to build instances when it reads
		 * rows; the other constructor is for the test data.
		 */
		public City() {
		}

		City(long id, String name, String country, int people) {
			this.id = id;
			this.name = name;
			this.country = country;
			this.people = people;
		}
	}

	/**
	 * Combines GenericRepository's finders with CrudRepository's saveAll; Spring Data creates the
	 * bean, backed by the configured base class.
	 */
	public interface CityRepository extends GenericRepository<City, Long>, CrudRepository<City, Long> {
	}

	@Configuration
	@EnableJpaRepositories(considerNestedRepositories = true, basePackageClasses = GenericRepositoryImplTest.class,
			repositoryBaseClass = GenericRepositoryImpl.class)
	static class JpaConfig {
		@Bean
		DataSource dataSource() {
			// DriverManagerDataSource opens a new connection for each request, and
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between them instead of
			// dropping it when the last connection closes.
			return new DriverManagerDataSource("jdbc:h2:mem:cities;DB_CLOSE_DELAY=-1");
		}

		@Bean
		LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
			LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
			factory.setDataSource(dataSource);
			factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
			// City is listed explicitly, so Hibernate manages only this entity and needs no
			// package scan.
			factory.setManagedTypes(PersistenceManagedTypes.of(City.class.getName()));
			Properties props = new Properties();
			// create-drop builds the City table from the entity when the factory starts and drops
			// it when the context closes.
			props.setProperty("hibernate.hbm2ddl.auto", "create-drop");
			factory.setJpaProperties(props);
			return factory;
		}

		@Bean
		JpaTransactionManager transactionManager(EntityManagerFactory emf) {
			return new JpaTransactionManager(emf);
		}
	}

	@Test
	void findersRunNamedAndNativeQueriesBesideInheritedCrud() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(JpaConfig.class)) {
			CityRepository cities = context.getBean(CityRepository.class);
			cities.saveAll(List.of(new City(1, "Oslo", "NO", 700), new City(2, "Bergen", "NO", 290),
					new City(3, "Lund", "SE", 90)));
			// inCountry orders by name, so the two NO cities come back as Bergen, then Oslo.
			assertEquals(List.of("Bergen", "Oslo"), cities.findByNamedQueryAndParams("City.inCountry", Map.of("country", "NO"))
					.stream().map(c -> c.name).toList());
			assertEquals("Oslo", cities.findOneByNamedQuery("City.largest").name);
			// The native SQL uses the table name City taken from the entity; two of the three
			// cities have more than 100 people.
			assertEquals(2, cities.findByNativeQuery("select * from City where people > 100").size());
			assertEquals("Lund", cities.findOneByNativeQueryAndParams("select * from City where country = :c", Map.of("c", "SE")).name);
			// Sorting by people ascending puts the city with 90, the smallest, first.
			assertEquals("Lund", cities.findAll(Sort.by("people")).iterator().next().name);
		}
	}
}
