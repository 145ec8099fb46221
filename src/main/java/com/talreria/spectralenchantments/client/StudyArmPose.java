package com.talreria.spectralenchantments.client;

import net.minecraft.client.model.HumanoidModel;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Extension arm pose for Study: a two-handed pose whose arm transform is
 * {@link StudyClient#poseArm}.
 */
public final class StudyArmPose {
    private StudyArmPose() {}

    /**
     * The arguments are the enum class, the two-handed flag and the arm transform.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> STUDY = new EnumProxy<>(
            HumanoidModel.ArmPose.class,
            true, (IArmPoseTransformer) StudyClient::poseArm);
}
