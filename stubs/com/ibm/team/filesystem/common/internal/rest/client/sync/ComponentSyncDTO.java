/* Stand-in for the outside filesystem client's ComponentSyncDTO: one component of a workspace in a sync view. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import java.util.ArrayList;
import java.util.List;

public class ComponentSyncDTO {
	private String componentItemId;
	private String componentName;
	private String localRepositoryUrl;
	private String localWorkspaceItemId;
	private String localWorkspaceName;
	private String targetIncomingRepositoryId;
	private String targetIncomingRepositoryUrl;
	private String targetIncomingWorkspaceItemId;
	private String targetIncomingWorkspaceName;
	private String targetOutgoingRepositoryId;
	private String targetOutgoingRepositoryUrl;
	private String targetOutgoingWorkspaceItemId;
	private String targetOutgoingWorkspaceName;
	private ContributorNameDTO targetOutgoingLockedBy;
	private boolean setTargetOutgoingLockedBy;
	private boolean isTargetIncomingStream;
	private boolean isTargetOutgoingStream;
	private String currentOutgoingChangeSetItemId;
	private CurrentPatchDTO currentPatch;
	private long acceptQueueSize;
	private final List<ChangeSetSyncDTO> outgoingChangeSetsAfterBasis = new ArrayList<>();
	private final List<ChangeSetSyncDTO> incomingChangeSetsAfterBasis = new ArrayList<>();
	private final List<ChangeSetSyncDTO> suspended = new ArrayList<>();
	private final List<BaselineSyncDTO> outgoingBaselines = new ArrayList<>();
	private final List<BaselineSyncDTO> incomingBaselines = new ArrayList<>();
	private BaselineSyncDTO remoteIncomingBaseline;
	private final List<UnresolvedFolderSyncDTO> unresolved = new ArrayList<>();
	private boolean atLocalBaseline;
	private boolean divergedFromBasis;
	private boolean incomingTargetAtIncomingBaseline;
	private boolean incomingTargetDivergedFromBasis;
	private boolean loaded;
	private boolean localAddedType;
	private boolean localRemovedType;
	private boolean targetAddedType;
	private boolean targetRemovedType;
	private boolean replaced;
	private boolean replacedLocal;

	public String getComponentItemId() {
		return componentItemId;
	}

	public void setComponentItemId(String componentItemId) {
		this.componentItemId = componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getLocalRepositoryUrl() {
		return localRepositoryUrl;
	}

	public void setLocalRepositoryUrl(String localRepositoryUrl) {
		this.localRepositoryUrl = localRepositoryUrl;
	}

	public String getLocalWorkspaceItemId() {
		return localWorkspaceItemId;
	}

	public void setLocalWorkspaceItemId(String localWorkspaceItemId) {
		this.localWorkspaceItemId = localWorkspaceItemId;
	}

	public String getLocalWorkspaceName() {
		return localWorkspaceName;
	}

	public void setLocalWorkspaceName(String localWorkspaceName) {
		this.localWorkspaceName = localWorkspaceName;
	}

	public String getTargetIncomingRepositoryId() {
		return targetIncomingRepositoryId;
	}

	public void setTargetIncomingRepositoryId(String targetIncomingRepositoryId) {
		this.targetIncomingRepositoryId = targetIncomingRepositoryId;
	}

	public String getTargetIncomingRepositoryUrl() {
		return targetIncomingRepositoryUrl;
	}

	public void setTargetIncomingRepositoryUrl(String targetIncomingRepositoryUrl) {
		this.targetIncomingRepositoryUrl = targetIncomingRepositoryUrl;
	}

	public String getTargetIncomingWorkspaceItemId() {
		return targetIncomingWorkspaceItemId;
	}

	public void setTargetIncomingWorkspaceItemId(String targetIncomingWorkspaceItemId) {
		this.targetIncomingWorkspaceItemId = targetIncomingWorkspaceItemId;
	}

	public String getTargetIncomingWorkspaceName() {
		return targetIncomingWorkspaceName;
	}

	public void setTargetIncomingWorkspaceName(String targetIncomingWorkspaceName) {
		this.targetIncomingWorkspaceName = targetIncomingWorkspaceName;
	}

	public String getTargetOutgoingRepositoryId() {
		return targetOutgoingRepositoryId;
	}

	public void setTargetOutgoingRepositoryId(String targetOutgoingRepositoryId) {
		this.targetOutgoingRepositoryId = targetOutgoingRepositoryId;
	}

	public String getTargetOutgoingRepositoryUrl() {
		return targetOutgoingRepositoryUrl;
	}

	public void setTargetOutgoingRepositoryUrl(String targetOutgoingRepositoryUrl) {
		this.targetOutgoingRepositoryUrl = targetOutgoingRepositoryUrl;
	}

	public String getTargetOutgoingWorkspaceItemId() {
		return targetOutgoingWorkspaceItemId;
	}

	public void setTargetOutgoingWorkspaceItemId(String targetOutgoingWorkspaceItemId) {
		this.targetOutgoingWorkspaceItemId = targetOutgoingWorkspaceItemId;
	}

	public String getTargetOutgoingWorkspaceName() {
		return targetOutgoingWorkspaceName;
	}

	public void setTargetOutgoingWorkspaceName(String targetOutgoingWorkspaceName) {
		this.targetOutgoingWorkspaceName = targetOutgoingWorkspaceName;
	}

	public ContributorNameDTO getTargetOutgoingLockedBy() {
		return targetOutgoingLockedBy;
	}

	public boolean isSetTargetOutgoingLockedBy() {
		return setTargetOutgoingLockedBy;
	}

	public boolean isIsTargetIncomingStream() {
		return isTargetIncomingStream;
	}

	public void setIsTargetIncomingStream(boolean isTargetIncomingStream) {
		this.isTargetIncomingStream = isTargetIncomingStream;
	}

	public boolean isIsTargetOutgoingStream() {
		return isTargetOutgoingStream;
	}

	public void setIsTargetOutgoingStream(boolean isTargetOutgoingStream) {
		this.isTargetOutgoingStream = isTargetOutgoingStream;
	}

	public String getCurrentOutgoingChangeSetItemId() {
		return currentOutgoingChangeSetItemId;
	}

	public void setCurrentOutgoingChangeSetItemId(String currentOutgoingChangeSetItemId) {
		this.currentOutgoingChangeSetItemId = currentOutgoingChangeSetItemId;
	}

	public CurrentPatchDTO getCurrentPatch() {
		return currentPatch;
	}

	public void setCurrentPatch(CurrentPatchDTO currentPatch) {
		this.currentPatch = currentPatch;
	}

	public long getAcceptQueueSize() {
		return acceptQueueSize;
	}

	public void setAcceptQueueSize(long acceptQueueSize) {
		this.acceptQueueSize = acceptQueueSize;
	}

	public List<ChangeSetSyncDTO> getOutgoingChangeSetsAfterBasis() {
		return outgoingChangeSetsAfterBasis;
	}

	public List<ChangeSetSyncDTO> getIncomingChangeSetsAfterBasis() {
		return incomingChangeSetsAfterBasis;
	}

	public List<ChangeSetSyncDTO> getSuspended() {
		return suspended;
	}

	public List<BaselineSyncDTO> getOutgoingBaselines() {
		return outgoingBaselines;
	}

	public List<BaselineSyncDTO> getIncomingBaselines() {
		return incomingBaselines;
	}

	public BaselineSyncDTO getRemoteIncomingBaseline() {
		return remoteIncomingBaseline;
	}

	public void setRemoteIncomingBaseline(BaselineSyncDTO remoteIncomingBaseline) {
		this.remoteIncomingBaseline = remoteIncomingBaseline;
	}

	public List<UnresolvedFolderSyncDTO> getUnresolved() {
		return unresolved;
	}

	public boolean isAtLocalBaseline() {
		return atLocalBaseline;
	}

	public void setAtLocalBaseline(boolean atLocalBaseline) {
		this.atLocalBaseline = atLocalBaseline;
	}

	public boolean isDivergedFromBasis() {
		return divergedFromBasis;
	}

	public void setDivergedFromBasis(boolean divergedFromBasis) {
		this.divergedFromBasis = divergedFromBasis;
	}

	public boolean isIncomingTargetAtIncomingBaseline() {
		return incomingTargetAtIncomingBaseline;
	}

	public void setIncomingTargetAtIncomingBaseline(boolean incomingTargetAtIncomingBaseline) {
		this.incomingTargetAtIncomingBaseline = incomingTargetAtIncomingBaseline;
	}

	public boolean isIncomingTargetDivergedFromBasis() {
		return incomingTargetDivergedFromBasis;
	}

	public void setIncomingTargetDivergedFromBasis(boolean incomingTargetDivergedFromBasis) {
		this.incomingTargetDivergedFromBasis = incomingTargetDivergedFromBasis;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLocalAddedType() {
		return localAddedType;
	}

	public void setLocalAddedType(boolean localAddedType) {
		this.localAddedType = localAddedType;
	}

	public boolean isLocalRemovedType() {
		return localRemovedType;
	}

	public boolean isTargetAddedType() {
		return targetAddedType;
	}

	public void setTargetAddedType(boolean targetAddedType) {
		this.targetAddedType = targetAddedType;
	}

	public boolean isTargetRemovedType() {
		return targetRemovedType;
	}

	public boolean isReplaced() {
		return replaced;
	}

	public void setReplaced(boolean replaced) {
		this.replaced = replaced;
	}

	public boolean isReplacedLocal() {
		return replacedLocal;
	}

	public void setReplacedLocal(boolean replacedLocal) {
		this.replacedLocal = replacedLocal;
	}
}
