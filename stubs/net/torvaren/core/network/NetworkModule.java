// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.network;

import com.google.inject.AbstractModule;

import net.torvaren.api.server.ServerDirectory;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;
import net.torvaren.shared.status.NetworkStatusService;
import net.torvaren.shared.status.QueueingConnector;

/**
 * Bindings of the menus and the network directory. The menu service (its inventory listener)
 * and the queueing connector (quit listener, queue timer, QueueApi) start with the injector.
 */
public final class NetworkModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ServerDirectory.class);
        bind(NetworkStatusService.class);
        bind(MenuStyle.class);
        bind(MenuService.class).asEagerSingleton();
        bind(QueueingConnector.class).asEagerSingleton();
    }
}
