// Stand-in for Mojang's pose stack: a stack of transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        poses.addLast(new Pose(new Matrix4f(poses.getLast().pose)));
    }

    public void m_85849_() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack is empty");
        poses.removeLast();
    }

    public void m_85837_(double x, double y, double z) {
        poses.getLast().pose.translate((float) x, (float) y, (float) z);
    }

    public void m_166856_() {
        poses.getLast().pose.identity();
    }

    public Pose m_85850_() {
        return poses.getLast();
    }

    public static final class Pose {
        /**
         * Holds only the position matrix; Minecraft's Pose also carries a normal matrix.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
