// Stand-in for the maker's commons library: a service's bootstrap task.
package com.ralnoro.commons.service.bootstrap.support;

/**
 * A bootstrap task of a service.
 */
public interface ServiceTask {

    void execute() throws Exception;
}
