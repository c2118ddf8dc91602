package ar.com.zenremex.sam.impl;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ds.IDataSource;
import ar.com.zenremex.sam.ds.IDataSourceFactory;
import ar.com.zenremex.sam.factory.SAMReference;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacion por default del manager de datasources de usuario.
 */
public class UserDataSourceManagerImpl extends DataSourceManagerImpl {
    
    private static final long serialVersionUID = 8979400146532763446L;

    /**
     * This class's logger
     */
    private static final Log log = LogFactory.getLog( UserDataSourceManagerImpl.class );
    
    /**
     * Reference to the IContext
     */
    private IContext context = null;

    /**
     * 
     * @param samKey the key of the ServiceAccessManager
     * @param context the context holding the user name and passwords
     */
    public UserDataSourceManagerImpl(String samKey,IContext context) {
        super(samKey);
        
        this.context = context;
    }

    /**
     *@see ar.com.zenremex.sam.impl.DataSourceManagerImpl#createDataSource(java.lang.String)
     */
    protected IDataSource createDataSource( String name ) throws TransactionException {
        IServiceAccessManager sam = null;
        IDataSource ds = null;
        try{
            // The service access manager is resolved by key on every creation. A failed lookup
            // becomes a TransactionException.
            sam = SAMReference.getSAM( samKey );
        } catch (GeneralException ge){
            throw new TransactionException( "No se puede recuperar el objeto SAM", ge);
        }
        // A global data source comes from the shared manager and is not cached in this per-user
        // map. Only names with a global factory go there, as the shared manager would otherwise
        // build the user factory's data source without the user's credentials.
        if(sam.getDataSourceFactoryManager().getGlobalDataSourceFactory(name) != null){
            return sam.getDataSourceManager().getDataSource(name);
        }
        
        // Verify that such DS factory exists
        IDataSourceFactory factory = sam.getDataSourceFactoryManager()
                .getUserDataSourceFactory( name );

        // A missing user factory yields null rather than an exception.
        if ( factory == null ) {
            log.warn( "There is no UserDataSource factory for: " + name );
            return null;
        }
        
        String user = this.context.getUserName();
        log.debug( "creando UserDataSource '" + name + "' para el user '" + user + "' with the factory: " + factory );
        // Prepare the properties for datasource creation
        Properties dbProps = new Properties();
        
        // Password lookup order is factory instance, then factory name, then
        // "DEFAULT_PASSWORD_KEY". The first non-null value wins, and none at all throws.
        String password= (String)this.context.getPasswords().get( factory.getInstance() ); 
        
        if(password == null){
            password = (String)this.context.getPasswords().get( factory.getName() );
        }
        
        if(password == null){
            password = (String)this.context.getPasswords().get( "DEFAULT_PASSWORD_KEY" );
        }
        
        if( password == null ) {
            throw new TransactionException( "The user '" + user + "' does not have a password to access " + name );
        }                
        
        try {
            // Request the DataSourceFactory to create the required DS and return it.
            // NOTE: we assume that we will get a valid DS and not null or
            // an exception
            dbProps.setProperty( "user", user );
            // Credentials reach the factory as the "user" and "password" properties.
            dbProps.setProperty( "password", password );            
            ds = factory.createDataSource( dbProps );
        }
        catch ( Exception ex ) {
            // Any failure from the factory becomes a TransactionException.
            throw new TransactionException("Error while creating a DataSource. name: " + name);
        }
        
        // Cached under the name in this manager, so each context keeps its own data sources.
        this.dataSources.put(name,ds);
        log.info( "UserDataSource '" + name + "' para el user '" + user + "' creado exitosamente." );
        return ds;
    }
    
    /**
     *@see ar.com.zenremex.sam.impl.DataSourceManagerImpl#destroy()
     */
    public void destroy() {
        super.destroy();
        // After destroy the context is gone, so a later createDataSource cannot read the user or
        // passwords.
        this.context = null;
    }
}
