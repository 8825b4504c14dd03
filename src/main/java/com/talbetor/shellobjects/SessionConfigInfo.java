/*
 * JPA entity for the sessionconfigs table that records one named session configuration of a user
 * group, with its type stored as an enum ordinal. All three constructors attach the same listener:
 * on completion it inserts the row only when init was given true, and on delete it removes the
 * row. The creation constructor validates and checks the name before calling init(…, true). The
 * user-session constructor calls init(…, false), so no row is inserted, and init then reloads the
 * user group by id from the bridge connection. The live config is attached separately through
 * setConfig and backs the admin and MBean getters.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.util.HasNameForGroup;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/*
 * Class SessionConfigInfo is used with hibernate to store information
 * about a session configuration of a user group.
 */
@Entity
@Table(name = "sessionconfigs")
public class SessionConfigInfo extends GroupShellObject<SessionConfigInfo> implements HasNameForGroup
{

	private static final long serialVersionUID = 6402717346683565387L;
	/**
	 * Transient fields are left out of both Java serialization and JPA persistence; the group is
	 * restored through usergroup_ref in init.
	 */
	private transient UserGroup userGroup = null;
	private transient GenericConfig config = null;

	@Id
	@SequenceGenerator(name = "sessionconfigs_seq", sequenceName = "sessionconfigs_sessionconfig_id_seq")
	@GeneratedValue(generator = "sessionconfigs_seq", strategy = GenerationType.SEQUENCE)
	private long sessionconfig_id = -1;
	private String name = null;
	@Column(name = "configtype")
	private int configType = GenericConfigAdmin.Type.ClientProxyConfigInstance.ordinal();
	private long usergroup_ref = -1;

	/**
	 * No-arg constructor for JPA loading: it has no context and calls no init, so its listener
	 * fires only when init is called later.
	 */
	public SessionConfigInfo() {
		super(null);
		this.addListener(new ShellObjectListener<SessionConfigInfo>() {

			@Override
			public void onConstructorComplete(boolean constructorCall, DsjiSessionContext groupSessionContext,
					SessionConfigInfo result) throws StatementException {
				if (constructorCall)
					DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), groupSessionContext, result);
			}

			@Override
			public void onDelete(DsjiSessionContext groupSessionContext, SessionConfigInfo result)
					throws StatementException {
				DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), groupSessionContext, result);
			}

		});
	}

	public SessionConfigInfo(final DsjiSessionContext groupSessionContext, final UserGroup userGroup,
			final String configName, final GenericConfigAdmin.Type configType) throws StatementException {
		super(groupSessionContext);
		this.addListener(new ShellObjectListener<SessionConfigInfo>() {

			@Override
			public void onConstructorComplete(boolean constructorCall, DsjiSessionContext groupSessionContext,
					SessionConfigInfo result) throws StatementException {
				if (constructorCall)
					DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), groupSessionContext, result);
			}

			@Override
			public void onDelete(DsjiSessionContext groupSessionContext, SessionConfigInfo result)
					throws StatementException {
				DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), groupSessionContext, result);
			}

		});
		Utils.checkNotNullOrEmpty(configName, "Config name");
		// The name "Dynamic" is rejected outright, after the null-or-empty check.
		if (configName.equals("Dynamic"))
			throw new StatementException("Invalid configuration name: %s", configName);
		this.userGroup = userGroup;
		// getUserGroup() returns the field set on the line before, so a null userGroup fails here
		// with NullPointerException.
		this.usergroup_ref = this.getUserGroup().getUserGroupId();
		this.name = configName;
		this.configType = configType.ordinal();
		// The uniqueness check runs before init, so it happens before the listener inserts the
		// row.
		TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);
		init(userGroup.getGroupSessionContext(), true);
	}

	public SessionConfigInfo(final UserGroup userGroup, final String configName) throws StatementException {
		super(null);
		this.addListener(new ShellObjectListener<SessionConfigInfo>() {

			@Override
			public void onConstructorComplete(boolean constructorCall, DsjiSessionContext groupSessionContext,
					SessionConfigInfo result) throws StatementException {
				if (constructorCall)
					DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), groupSessionContext, result);
			}

			@Override
			public void onDelete(DsjiSessionContext groupSessionContext, SessionConfigInfo result)
					throws StatementException {
				DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), groupSessionContext, result);
			}

		});
		this.userGroup = userGroup;
		this.usergroup_ref = this.getUserGroup().getUserGroupId();
		this.name = configName;
		// This constructor always records the UserSession type and, through init(…, false), never
		// inserts a row.
		this.configType = GenericConfigAdmin.Type.UserSession.ordinal();
		init(userGroup.getGroupSessionContext(), false);
	}

	public void init(final GroupSessionContext groupSessionContext, final boolean constructorCall) throws StatementException {
		this.setGroupSessionContext(groupSessionContext);
		if (!constructorCall) {
			final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
			// When this is not a fresh creation, the user group is always looked up again by its
			// stored id, replacing any group set by a constructor.
			this.userGroup = userGroupAdmin.getGroupById(this.getUserGroupId());
		}
		this.fireConstructorCompleteEvent(constructorCall);
	}

	@Override
	public long getObjectId() {
		return this.sessionconfig_id;
	}

	@Override
	public long getUserGroupId() {
		return this.usergroup_ref;
	}

	@Override
	public UserGroup getUserGroup() {
		return this.userGroup;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public boolean isClientProxyConfigInstance() {
		return this.configType == GenericConfigAdmin.Type.ClientProxyConfigInstance.ordinal();
	}

	public boolean isServerLinkConfigInstance() {
		return this.configType == GenericConfigAdmin.Type.ServerLinkConfigInstance.ordinal();
	}

	private GenericConfig getConfig() {
		return this.config;
	}

	public void setConfig(final GenericConfig config) {
		this.config = config;
	}

	@Override
	public DsjiShellAdmin getAdmin() {
		// These three getters delegate to the transient config and throw NullPointerException
		// until setConfig has supplied one.
		return this.getConfig().getAdmin();
	}

	@Override
	public AdminMBean getAdminMXBean() {
		return this.getConfig().getAdminMXBean();
	}

	@Override
	public GenericMBean getMXBean() {
		return this.getConfig().getMXBean();
	}
}
